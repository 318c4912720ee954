/*
 * Read-only content provider that serves rows of the "Theme" table from the readable database of
 * the DatabaseHandler singleton. A URI equal to URI_THEMES returns every row, and a URI under
 * THEME_BASE returns rows whose packageName equals the last path segment. Both cursors watch
 * URI_THEMES for changes. Every other URI, and every write or type request, throws
 * UnsupportedOperationException.
 */
package com.welrovan.smart.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ThemeSettingProvider extends ContentProvider
{
    public static final String AUTHORITY         = "com.welrovan.smart.android.theme.provider";
    public static final String SCHEME            = "content://";
    public static final String THEME             = SCHEME + AUTHORITY + "/theme";
    public static final String THEME_BASE        = THEME + "/";
    public static final Uri URI_THEMES           = Uri.parse(THEME);

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cur = null;
        if (URI_THEMES.equals(uri))
        {
            SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getReadableDatabase();
            // Selects the ThemeModel.FIELDS columns with no filter or ordering, so every theme row
            // is returned in the order the database gives.
            cur = db.query("Theme", ThemeModel.FIELDS, null, null, null, null, null, null);
            // Both branches register for URI_THEMES, so a single notifyChange on the list URI also
            // refreshes cursors opened for one theme.
            cur.setNotificationUri(getContext().getContentResolver(), URI_THEMES);

        }
        else if (uri.toString().startsWith(THEME_BASE))
        {
            // For example, a URI ending in "/theme/abc" gives "abc", which is bound to the
            // packageName filter.
            String id = uri.getLastPathSegment();
            SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getReadableDatabase();
            cur = db.query("Theme", ThemeModel.FIELDS, "packageName IS ?", new String[]{id}, null, null, null, null);
            cur.setNotificationUri(getContext().getContentResolver(), URI_THEMES);
        }
        else
        {
            // Unmatched URIs throw instead of returning a null cursor.
            throw new UnsupportedOperationException("Not yet implemented");
        }
        return cur;
    }

    @Override
    public String getType(Uri uri)
    {
        // Type lookup and the insert, delete and update operations all throw, so the provider only
        // supports queries.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
