package com.welrovan.smart.android.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the Theme table behind ThemeSettingProvider: a single row with the package of the applied
 * theme.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "theme_settings.db";

    private static DatabaseHandler sInstance;

    private final Context mContext;

    public static synchronized DatabaseHandler getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(ThemeModel.CREATE_TABLE);
        // Until a theme is applied, the app's own default theme is the current one.
        ContentValues values = new ContentValues();
        values.put(ThemeModel.KEY_PACKAGE_NAME, mContext.getPackageName());
        db.insert(ThemeModel.TABLE_NAME, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + ThemeModel.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Replaces the row with the given package and tells the provider's readers.
     */
    public void setCurrentPackage(String packageName)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ThemeModel.KEY_PACKAGE_NAME, packageName);
        db.beginTransaction();
        try
        {
            db.delete(ThemeModel.TABLE_NAME, null, null);
            db.insert(ThemeModel.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        mContext.getContentResolver().notifyChange(ThemeSettingProvider.URI_THEMES, null);
    }
}
