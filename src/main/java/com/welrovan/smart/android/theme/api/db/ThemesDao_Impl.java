/*
 * Stores and reads theme records in the SQLite table themes through Room, mapping every
 * ThemeEntity field to one of nineteen columns. Writes go through three statement adapters built
 * once in the constructor (insert-or-replace, insert-or-ignore and update-or-ignore) and one
 * shared delete statement, and each write runs in its own transaction that is marked successful
 * only after the statement returns without throwing. Reads take a pooled RoomSQLiteQuery, bind any
 * arguments, walk the cursor to build results, then close the cursor and release the query in a
 * finally block. The list fields tags, screens, target and colors are stored as strings via
 * Converters.saveList and read back via Converters.restoreList, and fav is stored as 1 or 0.
 */
package com.welrovan.smart.android.theme.api.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ThemesDao contract against one RoomDatabase; every method does its work on the
 * calling thread, and nothing here moves it to another thread or caches results between calls.
 */
public final class ThemesDao_Impl implements ThemesDao {
  /**
   * Database shared by all four statement helpers and by every query method; each transaction
   * begun in a method is ended on that same object in its finally block.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose SQL uses INSERT OR REPLACE, so on a uniqueness conflict the stored row is
   * replaced by the new one; used by insertTheme and insertOrUpdateThemes.
   */
  private final EntityInsertionAdapter __insertionAdapterOfThemeEntity;

  /**
   * Insert adapter whose SQL uses INSERT OR IGNORE, so a row that would conflict is skipped and
   * the stored row stays unchanged; used only by insertThemes.
   */
  private final EntityInsertionAdapter __insertionAdapterIgnoreOfThemeEntity;

  /**
   * Update adapter that rewrites every column of the row whose package_name equals the entity's
   * package name; used only by updateTheme.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfThemeEntity;

  /**
   * Reusable DELETE statement keyed by the source column; deleteOfSource borrows it with acquire
   * and must hand it back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOfSource;

  /**
   * Only stores the database and builds the four helper objects; each helper's SQL comes from its
   * createQuery override and its values come from its bind override.
   */
  public ThemesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds all nineteen columns of an entity; the position passed to each bind call must match
    // the column's place in the INSERT column list below, or values land in the wrong columns.
    this.__insertionAdapterOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
      // Column order here fixes parameter numbers 1 to 19 used in bind; adding or moving a column
      // means changing both this string and every bind call after it.
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert of the same key overwrite the first instead of failing,
        // so this adapter doubles as an upsert.
        return "INSERT OR REPLACE INTO `themes`(`package_name`,`version`,`name`,`thumb`,`downloads`,`rating`,`ratio`,`time`,`url`,`icon`,`promo`,`source`,`lastOpenTime`,`launchCount`,`fav`,`tags`,`screens`,`target`,`colors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the nineteen placeholders from one entity; reference-typed string fields get a null
      // check because SupportSQLiteStatement.bindString does not take null, while primitive fields
      // are bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        // A null package name is bound as SQL NULL rather than passed to bindString, which would
        // reject it.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        // version is a primitive long, so it needs no null check and is always bound as an
        // integer.
        stmt.bindLong(2, value.getVersion());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb());
        }
        stmt.bindLong(5, value.getDownloads());
        // rating and ratio are bound as REAL values; ratio follows rating in the column list, so
        // their positions 6 and 7 must not be swapped.
        stmt.bindDouble(6, value.getRating());
        stmt.bindDouble(7, value.getRatio());
        // time is the column used by every sorted query in this class to put the newest themes
        // first.
        stmt.bindLong(8, value.getTime());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIcon());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        // lastOpenTime and launchCount are plain numbers; launchCount is read back later with
        // getInt, so values outside the int range would not survive a round trip.
        stmt.bindLong(13, value.getLastOpenTime());
        stmt.bindLong(14, value.getLaunchCount());
        // SQLite has no boolean column type, so fav is written as an integer: true becomes 1 and
        // false becomes 0.
        final int _tmp;
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // tags is a list, so it is turned into one string by Converters.saveList before binding;
        // whatever string that returns is what the query methods later hand to restoreList.
        final String _tmp_1;
        _tmp_1 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getTags());
        // saveList may return null, and that case must go to bindNull because bindString cannot
        // take null.
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        final String _tmp_2;
        // screens follows the same list-to-string path as tags, into placeholder 17.
        _tmp_2 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        // target is converted with the same saveList call and stored in placeholder 18.
        _tmp_3 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        // colors is the last of the nineteen columns and the last list converted through saveList.
        _tmp_4 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getColors());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
      }
    };
    // Same column list and binding as the replace adapter, but with OR IGNORE, so a conflicting
    // row is dropped silently and the existing data wins; the two bind bodies must be kept
    // identical.
    this.__insertionAdapterIgnoreOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
      // The SQL differs from the replace adapter only in the conflict clause; the placeholder
      // order 1 to 19 is the same.
      @Override
      public String createQuery() {
        // OR IGNORE means an insert of an existing key reports no error and changes nothing for
        // that row.
        return "INSERT OR IGNORE INTO `themes`(`package_name`,`version`,`name`,`thumb`,`downloads`,`rating`,`ratio`,`time`,`url`,`icon`,`promo`,`source`,`lastOpenTime`,`launchCount`,`fav`,`tags`,`screens`,`target`,`colors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the nineteen placeholders exactly as the replace adapter does, with the same null
      // routing for strings and the same 1 or 0 encoding for fav.
      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        stmt.bindLong(2, value.getVersion());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb());
        }
        stmt.bindLong(5, value.getDownloads());
        stmt.bindDouble(6, value.getRating());
        stmt.bindDouble(7, value.getRatio());
        stmt.bindLong(8, value.getTime());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIcon());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        stmt.bindLong(13, value.getLastOpenTime());
        stmt.bindLong(14, value.getLaunchCount());
        // fav again becomes 1 for true and 0 for false so both insert paths store the flag the
        // same way.
        final int _tmp;
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // The four list fields pass through Converters.saveList here too, so rows written by
        // either insert adapter are read back the same way.
        final String _tmp_1;
        _tmp_1 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getColors());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
      }
    };
    // Update adapter: placeholders 1 to 19 set every column and placeholder 20 selects the row, so
    // an update always overwrites all fields, not only changed ones.
    this.__updateAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
      // The SET list uses the same column order as the inserts, so bind positions 1 to 19 line up
      // with the insert adapters.
      @Override
      public String createQuery() {
        // OR IGNORE makes a constraint violation skip the row instead of aborting; the WHERE
        // clause matches on package_name, and a package name with no stored row updates nothing.
        return "UPDATE OR IGNORE `themes` SET `package_name` = ?,`version` = ?,`name` = ?,`thumb` = ?,`downloads` = ?,`rating` = ?,`ratio` = ?,`time` = ?,`url` = ?,`icon` = ?,`promo` = ?,`source` = ?,`lastOpenTime` = ?,`launchCount` = ?,`fav` = ?,`tags` = ?,`screens` = ?,`target` = ?,`colors` = ? WHERE `package_name` = ?";
      }

      // Binds the nineteen SET values in insert order, then binds the package name a second time
      // as placeholder 20 for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        stmt.bindLong(2, value.getVersion());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb());
        }
        stmt.bindLong(5, value.getDownloads());
        stmt.bindDouble(6, value.getRating());
        stmt.bindDouble(7, value.getRatio());
        stmt.bindLong(8, value.getTime());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIcon());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        // lastOpenTime and launchCount are rewritten from the entity on each update, so a caller
        // that wants to bump launchCount must load the row, change it and pass it back in full.
        stmt.bindLong(13, value.getLastOpenTime());
        stmt.bindLong(14, value.getLaunchCount());
        // fav is encoded as 1 or 0 here exactly as in both insert adapters.
        final int _tmp;
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // List fields are rewritten through Converters.saveList, replacing the whole stored string
        // rather than merging with it.
        final String _tmp_1;
        _tmp_1 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = com.welrovan.smart.android.theme.api.db.Converters.saveList(value.getColors());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        // The WHERE key comes from the same getPackageName as SET column 1, so this update cannot
        // change a row's package name; an entity with a null package name gives package_name =
        // NULL, which matches no row.
        if (value.getPackageName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPackageName());
        }
      }
    };
    // Shared delete statement; its compiled form is reused across calls, which is why
    // deleteOfSource must always release it after use.
    this.__preparedStmtOfDeleteOfSource = new SharedSQLiteStatement(__db) {
      // The single placeholder is the source value to remove; rows with any other source are kept.
      @Override
      public String createQuery() {
        // source=? is exact equality, so case and spacing must match the stored value; a NULL
        // argument matches nothing because NULL = NULL is not true in SQL.
        final String _query = "DELETE FROM themes WHERE source=?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one theme inside its own transaction; if the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the change back.
   */
  @Override
  public void insertTheme(final ThemeEntity entity) {
    __db.beginTransaction();
    try {
      // Uses the OR REPLACE adapter, so calling this again for an existing key replaces the stored
      // row instead of throwing.
      __insertionAdapterOfThemeEntity.insert(entity);
      // Marks the transaction for commit; it must come after the insert so a failed insert is
      // never committed.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even on an exception, so the transaction begun above is always closed and the
      // database is not left mid-transaction.
      __db.endTransaction();
    }
  }

  /**
   * Adds many themes in one transaction, keeping existing rows: a theme whose key is already
   * stored is skipped by OR IGNORE, and either every new row is committed or, if the insert
   * throws, none are.
   */
  @Override
  public void insertThemes(final List<ThemeEntity> files) {
    __db.beginTransaction();
    try {
      // Uses the IGNORE adapter, so for a list with two entries of the same key the first one
      // inserted is kept and the second is dropped; an empty list inserts nothing.
      __insertionAdapterIgnoreOfThemeEntity.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds or overwrites many themes in one transaction; unlike insertThemes, an incoming theme
   * replaces the stored row with the same key.
   */
  @Override
  public void insertOrUpdateThemes(final List<ThemeEntity> files) {
    __db.beginTransaction();
    try {
      // Uses the OR REPLACE adapter, so when the list holds the same key twice the later entry is
      // the one left in the table.
      __insertionAdapterOfThemeEntity.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the stored row that shares the entity's package name, inside its own
   * transaction; the count of changed rows from handle is not passed back to the caller.
   */
  @Override
  public void updateTheme(final ThemeEntity entity) {
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE OR IGNORE; a package name with no stored row
      // changes nothing and does not throw.
      __updateAdapterOfThemeEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every theme whose source equals the argument and returns how many rows were removed;
   * for example three stored rows with that source give a result of 3, and none gives 0.
   */
  @Override
  public int deleteOfSource(final String source) {
    // Borrows the shared compiled statement before the transaction starts; the finally block hands
    // it back so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfSource.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null source binds SQL NULL, and since source=NULL is never true the delete then removes
      // nothing and returns 0.
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, source);
      }
      // executeUpdateDelete returns the number of rows the DELETE affected, which becomes this
      // method's result once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      // The commit mark is set only after the delete returns, so an exception in
      // executeUpdateDelete leaves the transaction to roll back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // The transaction is ended before the statement is released, so the shared statement is not
      // handed to another caller while this transaction is still open.
      __db.endTransaction();
      __preparedStmtOfDeleteOfSource.release(_stmt);
    }
  }

  /**
   * Returns every stored theme as a new list, newest first; an empty table gives an empty list,
   * not null.
   */
  @Override
  public List<ThemeEntity> getAllThemes() {
    // Sorts by time descending, then by downloads ascending for equal times; rows (time 7,
    // downloads 1), (time 5, downloads 10) and (time 5, downloads 3) come back as time 7, then
    // time 5 with 3 downloads, then time 5 with 10.
    final String _sql = "SELECT * from themes ORDER BY time DESC, downloads ASC";
    // Takes a query object from Room's pool with room for zero bound arguments; it must be
    // released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the SELECT and returns a cursor positioned before the first row.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop so each row is read by index;
      // getColumnIndexOrThrow throws if the result lacks a column, for example after a schema
      // change.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // The list is sized from the cursor's row count so it does not grow while rows are added.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      // moveToNext returns false once the rows are used up, so an empty result skips the loop and
      // returns the empty list.
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        // A fresh ThemeEntity is built for each row and filled through its setters, so no object
        // is shared between list entries.
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        // fav is decoded as any nonzero integer meaning true; a stored 1 reads as true, 0 as
        // false, and a stored 2 would also read as true.
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        // The stored tags string is handed to Converters.restoreList, which rebuilds the list that
        // saveList produced on the way in.
        final List<String> _tmpTags;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        // The filled entity is appended in cursor order, so the list keeps the ORDER BY sorting.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches themes by tags or by name: query0 is matched against tags with GLOB after being
   * upper-cased, and query is matched against both package_name and name with LIKE; a row matching
   * any one of the three is returned.
   */
  @Override
  public List<ThemeEntity> searchTheme(final String query0, final String query) {
    // GLOB is case-sensitive and uses * and ? wildcards, which the caller must supply; for example
    // query0 "*neon*" becomes "*NEON*" and matches a tags string containing NEON. LIKE adds no
    // wildcards here either, so query "%dark%" matches name "Dark Blue" while a bare "dark"
    // matches only a whole name equal to it in ASCII case-insensitive form.
    final String _sql = "SELECT * from themes WHERE tags GLOB UPPER(?) OR package_name LIKE ? OR name LIKE ? ORDER BY time DESC, downloads ASC";
    // Three placeholders: 1 for the GLOB pattern, 2 and 3 for the two LIKE patterns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null query0 makes UPPER(NULL) and so the GLOB test NULL, which is never true, leaving only
    // the two LIKE tests to select rows.
    if (query0 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query0);
    }
    // The same query string fills both LIKE placeholders, so the one pattern is tried against
    // package_name and against name.
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    // A null query makes both LIKE tests NULL; with query0 also null the search returns an empty
    // list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Runs the three-way search; the ORDER BY in the SQL sorts matches newest first before they
    // are mapped.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is resolved by name once per call, so the mapping below does not depend
      // on the column order in the table.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // The result list starts at the cursor's row count; a search with no matches returns an
      // empty list.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // fav is read as an integer and any nonzero value becomes true, matching the 1 or 0
        // written by the adapters.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        // restoreList turns the stored tags string back into a list; what it returns for a NULL
        // column is up to Converters.
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      // Rows were appended in cursor order, so the returned list keeps the newest-first sort.
      return _result;
    } finally {
      // Cleanup runs on every exit, so the cursor is closed and the pooled query returned even
      // when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the themes whose name equals the argument exactly, sorted newest first; more than one
   * row can share a name, so the result is a list.
   */
  @Override
  public List<ThemeEntity> searchThemeByName(final String query) {
    // = is an exact, case-sensitive comparison under SQLite's default BINARY collation, so "Dark"
    // does not match "dark"; use searchTheme for pattern matching.
    final String _sql = "SELECT * from themes WHERE name = ? ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query binds NULL, and name = NULL is never true, so the result is an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Runs the lookup with the single bound name and returns a cursor over the matching rows.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Capacity comes from the number of matching rows, usually small for an exact name match.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // The fav column is turned back into a boolean by comparing it with 0.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        // Each list column passes through Converters.restoreList, the counterpart of the saveList
        // call used when writing.
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      // The caller gets a new list on each call, so changing it does not affect the table.
      return _result;
    } finally {
      // Cursor and pooled query are freed in this order on every path out of the method.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose stored tags string matches the given GLOB pattern, newest first; unlike
   * searchTheme the pattern is used exactly as passed, with no upper-casing.
   */
  @Override
  public List<ThemeEntity> getTagThemes(final String tag) {
    // GLOB is case-sensitive and matches the whole stored string, so the caller must wrap a tag in
    // * to find it inside the list; for example "*SALE*" matches a tags string containing SALE but
    // "SALE" alone matches only a string that is exactly SALE.
    final String _sql = "SELECT * from themes WHERE tags GLOB ? ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tag binds NULL, and tags GLOB NULL is never true, so the result is an empty list.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    // Runs the pattern match against the tags column of every row.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // The list starts at the number of rows that matched the pattern.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // fav decodes to true for any nonzero stored integer.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        // tags is restored into a list for each returned entity even though the filter ran on the
        // raw string.
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if restoring a list throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose stored tags string contains RECOM, newest first.
   */
  @Override
  public List<ThemeEntity> getNotificationsThemes() {
    // The pattern is fixed in the SQL, so no arguments are bound; GLOB is case-sensitive, so the
    // stored text must contain RECOM in capitals to match.
    final String _sql = "SELECT * from themes WHERE tags GLOB '*RECOM*' ORDER BY time DESC, downloads ASC";
    // Zero arguments are reserved because the pattern is a literal in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the fixed-pattern query over all rows.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Sized from the number of rows whose tags contained the literal.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // Stored integer 0 gives false and any other value gives true.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        // The raw tags string that matched the filter is converted back to a list for the entity.
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Resources are freed in the same order as every other query here.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose stored tags string contains PROMO in capitals, newest first.
   */
  @Override
  public List<ThemeEntity> getPromoThemes() {
    // A literal pattern, so nothing is bound; the match is on the raw saved tags string, not on
    // individual list entries.
    final String _sql = "SELECT * from themes WHERE tags GLOB '*PROMO*' ORDER BY time DESC, downloads ASC";
    // Zero arguments are reserved because the pattern is part of the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Capacity is the count of rows whose tags contained the literal.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // fav is turned back into a boolean by a nonzero test.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are released whatever happens in the loop.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose stored tags string contains TOP in capitals, newest first.
   */
  @Override
  public List<ThemeEntity> getTopThemes() {
    // GLOB with * on both sides matches TOP anywhere in the saved tags text, including inside a
    // longer word; no arguments are bound.
    final String _sql = "SELECT * from themes WHERE tags GLOB '*TOP*' ORDER BY time DESC, downloads ASC";
    // No placeholders, so the query is acquired with an argument count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // The list is sized from the matching row count before mapping.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // Any nonzero fav value becomes true when read back.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup order matches every other read in this class.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose stored tags string contains NEW in capitals, newest first.
   */
  @Override
  public List<ThemeEntity> getNewThemes() {
    // The literal *NEW* pattern matches NEW anywhere in the saved tags text, so a tag that only
    // contains those letters within a longer word is matched too.
    final String _sql = "SELECT * from themes WHERE tags GLOB '*NEW*' ORDER BY time DESC, downloads ASC";
    // The query takes no arguments, so it is acquired with a count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Capacity comes from the number of rows matching the literal.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // fav reads as true for any stored value other than 0.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose stored tags string contains PRO in capitals, newest first.
   */
  @Override
  public List<ThemeEntity> getPROThemes() {
    // The pattern is a fixed literal, so no arguments are bound and the match is case-sensitive on
    // the raw tags string.
    final String _sql = "SELECT * from themes WHERE tags GLOB '*PRO*' ORDER BY time DESC, downloads ASC";
    // Zero arguments are reserved for the fixed query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // The result list is sized from the matching row count.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // Stored integer 0 reads as false; anything else reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _item.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _item.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _item.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one theme by exact package name and returns it, or null when no row matches.
   */
  @Override
  public ThemeEntity getThemeByPackage(final String packageName) {
    // An exact match on package_name; if more than one row shared the name, only the first
    // returned by the cursor would be used.
    final String _sql = "SELECT * from themes where package_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null package name binds NULL, which never satisfies =, so the method then returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    // Runs the keyed lookup; the cursor holds zero rows or the matching rows.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are still resolved by name even though at most one row is read.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      final ThemeEntity _result;
      // moveToFirst is false on an empty cursor, which takes the else branch and gives null; any
      // rows after the first are never read.
      if(_cursor.moveToFirst()) {
        _result = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _result.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _result.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _result.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _result.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _result.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _result.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        final int _tmp;
        // fav is rebuilt with the same nonzero test as in the list queries.
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _result.setFav(_tmpFav);
        final List<String> _tmpTags;
        final String _tmp_1;
        // tags is restored through Converters.restoreList for the single returned entity.
        _tmp_1 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_1);
        _result.setTags(_tmpTags);
        final List<String> _tmpScreens;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfScreens);
        _tmpScreens = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_2);
        _result.setScreens(_tmpScreens);
        final List<String> _tmpTarget;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
        _tmpTarget = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_3);
        _result.setTarget(_tmpTarget);
        final List<String> _tmpColors;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfColors);
        _tmpColors = com.welrovan.smart.android.theme.api.db.Converters.restoreList(_tmp_4);
        _result.setColors(_tmpColors);
      } else {
        // No matching row: the caller gets null rather than an empty entity, so callers must check
        // for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the raw stored tags string of every row, one entry per theme, in no guaranteed order
   * since the SQL has no ORDER BY.
   */
  @Override
  public List<String> getTags() {
    // Only the tags column is selected, and it is not passed through Converters.restoreList, so
    // each entry is the saved string, not a list.
    final String _sql = "SELECT tags from themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // One entry per row, so two themes with the same tags string give two equal entries.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only column in this result, so it is read by position instead of by
        // name.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the name of every stored theme, one per row, in no guaranteed order since the SQL has
   * no ORDER BY.
   */
  @Override
  public List<String> getThemeNames() {
    // Selects only the name column; duplicate names are kept because there is no DISTINCT.
    final String _sql = "SELECT name from themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // An empty table gives an empty list, since the loop below never runs.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // getString on the single selected column; a NULL name is added to the list as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit, like every other read
      // here.
      _cursor.close();
      _statement.release();
    }
  }
}
