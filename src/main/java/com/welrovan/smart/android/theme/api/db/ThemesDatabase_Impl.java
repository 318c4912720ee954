/*
 * Room's database class for the themes and source tables at schema version 1. Its open helper
 * creates both tables and the unique url index on first use. After a migration it checks that the
 * live schema matches what the entities expect, and it hooks up the invalidation tracker when the
 * database opens. DAOs are created lazily, one per database instance, and clearAllTables empties
 * both tables and then compacts the file.
 */
package com.welrovan.smart.android.theme.api.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class ThemesDatabase_Impl extends ThemesDatabase {
  /**
   * volatile so the double-checked lazy creation below never hands another thread a half-built
   * DAO.
   */
  private volatile ThemesDao _themesDao;

  private volatile SourceDao _sourceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. Room compares the identity hash passed after this delegate with the one
    // stored in room_master_table to detect a schema that changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types follow ThemeEntity: booleans and longs as INTEGER, doubles as REAL and the
        // string lists as TEXT, with package_name as the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `themes` (`package_name` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT, `thumb` TEXT, `downloads` INTEGER NOT NULL, `rating` REAL NOT NULL, `ratio` REAL NOT NULL, `time` INTEGER NOT NULL, `url` TEXT, `icon` TEXT, `promo` TEXT, `source` TEXT, `lastOpenTime` INTEGER NOT NULL, `launchCount` INTEGER NOT NULL, `fav` INTEGER NOT NULL, `tags` TEXT, `screens` TEXT, `target` TEXT, `colors` TEXT, PRIMARY KEY(`package_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `source` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `name` TEXT, `deleted` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        // This unique index on url is what makes SourceDao_Impl's INSERT OR REPLACE replace an
        // existing row with the same url. Unlike the tables it has no IF NOT EXISTS, so running it
        // on a database that already has the index would fail.
        _db.execSQL("CREATE UNIQUE INDEX `index_source_url` ON `source` (`url`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6611d9b146b8a0564130784394b60e1c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two app tables; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `themes`");
        _db.execSQL("DROP TABLE IF EXISTS `source`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database on this instance before the tracker and callbacks are set up.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration, builds the schema each entity expects and compares it with the one read
      // from the database. Any difference in a column, its type, its NOT NULL flag, its
      // primary-key position or in the indices throws IllegalStateException and stops the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsThemes = new HashMap<String, TableInfo.Column>(19);
        // Arguments are name, type, NOT NULL flag and primary-key position, where 0 means the
        // column is not part of the key.
        _columnsThemes.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsThemes.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsThemes.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsThemes.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0));
        _columnsThemes.put("downloads", new TableInfo.Column("downloads", "INTEGER", true, 0));
        _columnsThemes.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
        _columnsThemes.put("ratio", new TableInfo.Column("ratio", "REAL", true, 0));
        _columnsThemes.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsThemes.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsThemes.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsThemes.put("promo", new TableInfo.Column("promo", "TEXT", false, 0));
        _columnsThemes.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsThemes.put("lastOpenTime", new TableInfo.Column("lastOpenTime", "INTEGER", true, 0));
        _columnsThemes.put("launchCount", new TableInfo.Column("launchCount", "INTEGER", true, 0));
        _columnsThemes.put("fav", new TableInfo.Column("fav", "INTEGER", true, 0));
        _columnsThemes.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsThemes.put("screens", new TableInfo.Column("screens", "TEXT", false, 0));
        _columnsThemes.put("target", new TableInfo.Column("target", "TEXT", false, 0));
        _columnsThemes.put("colors", new TableInfo.Column("colors", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThemes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThemes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThemes = new TableInfo("themes", _columnsThemes, _foreignKeysThemes, _indicesThemes);
        final TableInfo _existingThemes = TableInfo.read(_db, "themes");
        if (! _infoThemes.equals(_existingThemes)) {
          throw new IllegalStateException("Migration didn't properly handle themes(com.welrovan.smart.android.theme.api.db.ThemeEntity).\n"
                  + " Expected:\n" + _infoThemes + "\n"
                  + " Found:\n" + _existingThemes);
        }
        final HashMap<String, TableInfo.Column> _columnsSource = new HashMap<String, TableInfo.Column>(5);
        _columnsSource.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSource.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsSource.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSource.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsSource.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSource = new HashSet<TableInfo.ForeignKey>(0);
        // The source table must also carry the unique url index, so a migration that drops it
        // fails validation.
        final HashSet<TableInfo.Index> _indicesSource = new HashSet<TableInfo.Index>(1);
        _indicesSource.add(new TableInfo.Index("index_source_url", true, Arrays.asList("url")));
        final TableInfo _infoSource = new TableInfo("source", _columnsSource, _foreignKeysSource, _indicesSource);
        final TableInfo _existingSource = TableInfo.read(_db, "source");
        if (! _infoSource.equals(_existingSource)) {
          throw new IllegalStateException("Migration didn't properly handle source(com.welrovan.smart.android.theme.api.db.Source).\n"
                  + " Expected:\n" + _infoSource + "\n"
                  + " Found:\n" + _existingSource);
        }
      }
    }, "6611d9b146b8a0564130784394b60e1c", "f092c4165e7928530f15e6fd25645cf4");
    // The helper opens the file named in the configuration and routes create, open and migration
    // events through the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told of changes to either table.
    return new InvalidationTracker(this, "themes","source");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `themes`");
      _db.execSQL("DELETE FROM `source`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends: the checkpoint folds write-ahead-log pages into the main
      // file. VACUUM is skipped while an outer transaction is still open, because SQLite cannot
      // vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ThemesDao themesDao() {
    // Fast path without locking once the DAO exists; otherwise the lock ensures only one DAO is
    // built even if threads race here.
    if (_themesDao != null) {
      return _themesDao;
    } else {
      synchronized(this) {
        if(_themesDao == null) {
          _themesDao = new ThemesDao_Impl(this);
        }
        return _themesDao;
      }
    }
  }

  @Override
  public SourceDao sourceDao() {
    if (_sourceDao != null) {
      return _sourceDao;
    } else {
      synchronized(this) {
        if(_sourceDao == null) {
          _sourceDao = new SourceDao_Impl(this);
        }
        return _sourceDao;
      }
    }
  }
}
