package com.welrovan.smart.android.theme.api.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The themes database: the server catalogue and the sources it was loaded from. One instance per
 * process; some callers query it from the main thread.
 */
@Database(entities = {ThemeEntity.class, Source.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class ThemesDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "themes.db";

    private static volatile ThemesDatabase sInstance;

    public abstract ThemesDao themesDao();

    public abstract SourceDao sourceDao();

    public static ThemesDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemesDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), ThemesDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }
}
