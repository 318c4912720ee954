/*
 * Room queries on the source table: sources are saved, removed by entity or url, and read back
 * whole or as their stored time.
 */
package com.welrovan.smart.android.theme.api.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Queries of the source table.
 */
@Dao
public interface SourceDao {

    /**
     * A row with the same url is replaced; returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertSource(Source source);

    @Delete
    void delete(Source source);

    @Query("DELETE from source WHERE url=:url")
    void deleteOfUrl(String url);

    @Query("SELECT time from source WHERE url=:url")
    long getSourceTime(String url);

    @Query("SELECT * from source")
    List<Source> getAllSource();
}
