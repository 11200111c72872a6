/*
 * Persists server_config rows and reads back the first one. insert writes through an INSERT OR
 * REPLACE adapter inside a transaction, and getConfig returns a Maybe of the row with the lowest
 * rowid, queried only when subscribed.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.elnoro.phoenix.ema.database.model.ServerConfig;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class ServerConfigDaoImpl implements ServerConfigDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<ServerConfig> insertionAdapter;

  public ServerConfigDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ServerConfig>(database) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL so that SQLite assigns a new one
        return "INSERT OR REPLACE INTO `server_config` (`id`,`value`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final ServerConfig entity) {
        // id is a primitive bound as a long, so it is never NULL here: an id of 0 adds a new row,
        // so inserting id 0 twice gives two rows, while inserting id 5 when row 5 exists
        // overwrites that row.
        statement.bindLong(1, entity.getId());
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getValue());
        }
      }
    };
  }

  @Override
  public void insert(final ServerConfig serverConfig) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(serverConfig);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Maybe<ServerConfig> getConfig() {
    // id is an INTEGER PRIMARY KEY and so aliases the rowid, which means this returns the row with
    // the smallest id; with rows 3 and 7, row 3 comes back.
    final String _sql = "SELECT * FROM server_config ORDER BY ROWID ASC LIMIT 1";
    // No arguments are bound, and the statement is released only when the callable below is
    // finalized.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<ServerConfig>() {
      @Override
      protected void finalize() {
        statement.release();
      }

      @Override
      public ServerConfig call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final ServerConfig _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new ServerConfig(_tmpId,_tmpValue);
          } else {
            // An empty table gives null, which makes the Maybe complete without a value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
