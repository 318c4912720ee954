/*
 * Room queries on the themes table; every list comes back newest first by time, with fewer
 * downloads first among equal times. Saves either keep or overwrite existing rows, and tag lookups
 * are GLOB patterns, which are case-sensitive.
 */
package com.welrovan.smart.android.theme.api.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Queries of the themes table. Tags are stored as a JSON array, so a tag is matched with GLOB
 * against its quoted upper-case form.
 */
@Dao
public interface ThemesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTheme(ThemeEntity entity);

    /**
     * Rows whose key already exists are skipped, so stored values stay; insertOrUpdateThemes below
     * overwrites them instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertThemes(List<ThemeEntity> files);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateThemes(List<ThemeEntity> files);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    void updateTheme(ThemeEntity entity);

    /**
     * Returns how many themes of that source were removed.
     */
    @Query("DELETE FROM themes WHERE source=:source")
    int deleteOfSource(String source);

    @Query("SELECT * from themes ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getAllThemes();

    /**
     * query0 is upper-cased in SQL and matched as a GLOB pattern on tags, while query is a LIKE
     * pattern on package name and name; the caller supplies the wildcards.
     */
    @Query("SELECT * from themes WHERE tags GLOB UPPER(:query0) OR package_name LIKE :query OR name LIKE :query ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> searchTheme(String query0, String query);

    @Query("SELECT * from themes WHERE name = :query ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> searchThemeByName(String query);

    @Query("SELECT * from themes WHERE tags GLOB :tag ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getTagThemes(String tag);

    @Query("SELECT * from themes WHERE tags GLOB '*RECOM*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getNotificationsThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*PROMO*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getPromoThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*TOP*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getTopThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*NEW*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getNewThemes();

    /**
     * The pattern matches PRO anywhere in the stored tags text, so a theme tagged PROMO is also
     * returned.
     */
    @Query("SELECT * from themes WHERE tags GLOB '*PRO*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getPROThemes();

    @Query("SELECT * from themes where package_name=:packageName")
    ThemeEntity getThemeByPackage(String packageName);

    /**
     * One stored JSON array string per theme, not split into single tags.
     */
    @Query("SELECT tags from themes")
    List<String> getTags();

    @Query("SELECT name from themes")
    List<String> getThemeNames();
}
