/*
 * Room data access for the source table. It can insert or replace a row and return its id, delete
 * a row by id or by url, look up a row's time by url, and list every row. Each write wraps its
 * statement in a transaction that is marked successful only if the statement finishes. Each read
 * releases its cursor and pooled query in a finally block. The statements are built once in the
 * constructor and reused for every call.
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

public final class SourceDao_Impl implements SourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSource;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSource;

  /**
   * One statement object shared across deleteOfUrl calls; each use must acquire it and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOfUrl;

  public SourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSource = new EntityInsertionAdapter<Source>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id. Together with
        // the unique url index, inserting a Source whose url already exists replaces that row, and
        // the replacement gets a new id rather than keeping the old one.
        return "INSERT OR REPLACE INTO `source`(`id`,`url`,`name`,`deleted`,`time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Source value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, matching the != 0 test when rows are read back.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getTime());
      }
    };
    this.__deletionAdapterOfSource = new EntityDeletionOrUpdateAdapter<Source>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `source` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Source value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteOfUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from source WHERE url=?";
        return _query;
      }
    };
  }

  @Override
  public long insertSource(Source source) {
    __db.beginTransaction();
    try {
      // Returns the row id from the insert, which for a new Source with id 0 is the newly assigned
      // id.
      long _result = __insertionAdapterOfSource.insertAndReturnId(source);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Source source) {
    __db.beginTransaction();
    try {
      // Only the id is bound, so the other fields of the passed Source are ignored; when no row
      // has that id, nothing is deleted.
      __deletionAdapterOfSource.handle(source);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOfUrl(String url) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfUrl.acquire();
    __db.beginTransaction();
    try {
      if (url == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, url);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing the shared statement after the transaction ends lets the next deleteOfUrl call
      // reuse it.
      __preparedStmtOfDeleteOfUrl.release(_stmt);
    }
  }

  @Override
  public long getSourceTime(String url) {
    final String _sql = "SELECT time from source WHERE url=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // Returns 0 when no row matches, which includes a null url since url=NULL never matches in
      // SQL. A caller cannot tell a missing row from a stored time of 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Source> getAllSource() {
    final String _sql = "SELECT * from source";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final List<Source> _result = new ArrayList<Source>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Source _item;
        _item = new Source();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        final boolean _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
        _item.setDeleted(_tmpDeleted);
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
