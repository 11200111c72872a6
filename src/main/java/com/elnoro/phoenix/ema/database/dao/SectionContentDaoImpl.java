/*
 * Reads and writes section_content rows, each pairing an id with a text value. insert stores or
 * overwrites a row by id inside its own transaction, and findById returns a Maybe that looks up
 * one row only when subscribed; both work through the RoomDatabase given to the constructor.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.elnoro.phoenix.ema.database.model.SectionContent;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class SectionContentDaoImpl implements SectionContentDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<SectionContent> insertionAdapter;

  public SectionContentDaoImpl(final RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE replaces any row that already has the same id, so inserting one id twice
    // leaves a single row holding the newer value.
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<SectionContent>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `section_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final SectionContent entity) {
        // A null id or value binds NULL, but both columns are NOT NULL with no default, so SQLite
        // rejects such a row and the insert throws.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getValue());
        }
      }
    };
  }

  @Override
  public void insert(final SectionContent content) {
    // The call to assertNotSuspendingTransaction comes before the transaction opens; the finally
    // block always ends the transaction, and it commits only if setTransactionSuccessful was
    // reached.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(content);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Maybe<SectionContent> findById(final String id) {
    // LIKE ignores ASCII letter case and treats % and _ inside id as wildcards; LIMIT 1 together
    // with moveToFirst yields at most one row.
    final String _sql = "SELECT * FROM section_content WHERE id LIKE ? LIMIT 1";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and LIKE NULL matches no row, so the Maybe completes empty.
    if (id == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, id);
    }
    // The query runs each time the Maybe is subscribed, not at this point; the acquired statement
    // is released only when this callable is finalized.
    return Maybe.fromCallable(new Callable<SectionContent>() {
      @Override
      protected void finalize() {
        statement.release();
      }

      @Override
      public SectionContent call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final SectionContent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionContent(_tmpId,_tmpValue);
          } else {
            // Returning null from fromCallable makes the Maybe complete without emitting a value.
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
