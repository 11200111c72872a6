/*
 * Stores and looks up section_gallery_content rows keyed by a text id. insert writes through an
 * INSERT OR REPLACE adapter inside a transaction, and findById wraps a single-row query in a Maybe
 * that runs on subscription; the code mirrors SectionContentDaoImpl over a different table.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.elnoro.phoenix.ema.database.model.SectionGalleryContent;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class SectionGalleryContentDaoImpl implements SectionGalleryContentDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<SectionGalleryContent> insertionAdapter;

  public SectionGalleryContentDaoImpl(final RoomDatabase database) {
    this.database = database;
    // The adapter's statement overwrites any existing row with the same id, so insert acts as an
    // upsert keyed by id.
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<SectionGalleryContent>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `section_gallery_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final SectionGalleryContent entity) {
        // Nulls bind as NULL, which the NOT NULL id and value columns reject, so the insert fails.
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
  public void insert(final SectionGalleryContent cache) {
    // The call to assertNotSuspendingTransaction comes before the transaction opens; the finally
    // block ends it, committing only after setTransactionSuccessful.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(cache);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Maybe<SectionGalleryContent> findById(final String id) {
    // Because id is matched with LIKE, a % or _ in it acts as a wildcard and ASCII letter case is
    // ignored; at most one row comes back.
    final String _sql = "SELECT * FROM section_gallery_content WHERE id LIKE ? LIMIT 1";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null id the bound NULL matches nothing and the Maybe completes empty.
    if (id == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, id);
    }
    // Nothing touches the database until a subscriber arrives, and the statement stays acquired
    // until this callable is finalized.
    return Maybe.fromCallable(new Callable<SectionGalleryContent>() {
      @Override
      protected void finalize() {
        statement.release();
      }

      @Override
      public SectionGalleryContent call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, statement, false, null);
        try {
          // getColumnIndexOrThrow throws if the result has no id or no value column.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final SectionGalleryContent _result;
          // An empty cursor gives a null result, which fromCallable turns into an empty
          // completion.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionGalleryContent(_tmpId,_tmpValue);
          } else {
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
