/*
 * Keeps the search launch history in one SQLite table and answers counting queries over it. Every
 * method opens the shared helper through getDatabase, which builds it on first use. insertHistory
 * adds a row stamped with the current time. The two list queries return the record in column 0 and
 * an integer in column 1, which readCursor turns into ValuedHistoryRecord entries before closing
 * the cursor.
 */
package com.welrovan.smart.android.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch history of the search panel: one row per launch, holding the query that found the
 * record (null when it was launched from the recent grid).
 */
public class DBHelper {
    private static final String DB_NAME = "history.s3db";
    private static final int DB_VERSION = 1;
    private static DB database;

    private static class DB extends SQLiteOpenHelper {
        DB(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT, record TEXT NOT NULL, timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two first calls cannot build two helpers; the application context keeps
     * the static field from holding an activity. The first open runs onCreate to create the table.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = new DB(context.getApplicationContext());
        }
        return database.getWritableDatabase();
    }

    /**
     * Column 0 must be the record and column 1 the value. The cursor is closed here, so callers
     * must not use it afterwards.
     */
    private static List<ValuedHistoryRecord> readCursor(Cursor cursor) {
        ArrayList<ValuedHistoryRecord> records = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            ValuedHistoryRecord entry = new ValuedHistoryRecord();
            entry.record = cursor.getString(0);
            entry.value = cursor.getInt(1);
            records.add(entry);
        }
        cursor.close();
        return records;
    }

    public static void insertHistory(Context context, String query, String record) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("record", record);
        // Milliseconds since the epoch.
        values.put("timestamp", System.currentTimeMillis());
        getDatabase(context).insert("history", null, values);
    }

    /**
     * Records launched from this exact query, with how often each was picked.
     */
    public static List<ValuedHistoryRecord> getPreviousResultsForQuery(Context context, String query) {
        // Rows stored with a null query never match here, because = never matches NULL in SQL.
        Cursor cursor = getDatabase(context).rawQuery(
                "SELECT record, COUNT(*) FROM history WHERE query = ? GROUP BY record", new String[]{query});
        return readCursor(cursor);
    }

    /**
     * The most recently launched records, newest first. Without allowCollection each record
     * appears once (its value is the launch count); with it every launch is its own entry.
     */
    public static List<ValuedHistoryRecord> getHistory(Context context, int limit, boolean allowCollection) {
        // Example: launches A, B, A get ids 1, 2, 3. With limit 2, allowCollection gives A(1),
        // B(1), and without it gives A(2), because its highest id is 3, then B(1).
        String sql = allowCollection
                ? "SELECT record, 1 FROM history ORDER BY _id DESC LIMIT ?"
                : "SELECT record, COUNT(*) FROM history GROUP BY record ORDER BY MAX(_id) DESC LIMIT ?";
        Cursor cursor = getDatabase(context).rawQuery(sql, new String[]{String.valueOf(limit)});
        return readCursor(cursor);
    }

    public static int getHistoryLength(Context context) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT COUNT(*) FROM history", null);
        int length = 0;
        // An empty cursor leaves the count at 0.
        if (cursor.moveToFirst()) {
            length = cursor.getInt(0);
        }
        cursor.close();
        return length;
    }

    public static void clearHistory(Context context) {
        // A null where clause deletes every row. AUTOINCREMENT never reuses ids, so ordering by
        // _id still puts later launches first.
        getDatabase(context).delete("history", null, null);
    }
}
