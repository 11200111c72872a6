/*
 * Manages story rows recording whether each story id has been read and when it was inserted.
 * insert overwrites by id, and findByIds fetches several ids in one query wrapped in a Maybe.
 * deleteAllExcept trims the table to its newest entries, and upsert runs the interface's default
 * logic inside a single transaction. insert, deleteAllExcept and upsert each open and end their
 * own transaction on the RoomDatabase passed to the constructor.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.elnoro.phoenix.ema.database.model.StoryEntity;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StoryDaoImpl implements StoryDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<StoryEntity> insertionAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public StoryDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<StoryEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `story` (`id`,`read`,`insertionDate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final StoryEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        final int _tmp;
        // SQLite has no boolean type, so read is stored as 1 or 0, and findByIds turns any
        // non-zero value back into true.
        _tmp = entity.getRead() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // insertionDate is bound as a long and is the value deleteAllExcept sorts by to decide
        // which rows survive.
        statement.bindLong(3, entity.getInsertionDate());
      }
    };
    // SharedSQLiteStatement reuses one compiled delete between calls; each acquire in
    // deleteAllExcept is paired with the release in its finally block.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Keeps only the newest stories by insertion date
        final String _query = "DELETE FROM story WHERE id NOT IN (SELECT id from story ORDER BY insertionDate DESC LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(final StoryEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Maybe<List<StoryEntity>> findByIds(final List<String> ids) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM story WHERE id IN (");
    // One placeholder is added per id, so three ids give id IN (?,?,?) with arguments bound at
    // positions 1 to 3, and an empty list adds no placeholder at all.
    final int _inputSize = ids.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null entry binds NULL, which matches no row under IN.
    for (String _item : ids) {
      if (_item == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Maybe.fromCallable(new Callable<List<StoryEntity>>() {
      @Override
      protected void finalize() {
        statement.release();
      }

      @Override
      public List<StoryEntity> call() {
        // Rows arrive in whatever order SQLite returns them rather than the order of ids, an id
        // listed twice still yields its row once, and ids with no row are simply absent.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfInsertionDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "insertionDate");
          // The list is sized from the row count and returned even when empty, so this Maybe emits
          // an empty list instead of completing empty.
          final List<StoryEntity> _result = new ArrayList<StoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StoryEntity _item_1;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final boolean _tmpRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp != 0;
            final long _tmpInsertionDate;
            _tmpInsertionDate = _cursor.getLong(_cursorIndexOfInsertionDate);
            _item_1 = new StoryEntity(_tmpId,_tmpRead,_tmpInsertionDate);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void deleteAllExcept(final int numberToKeep) {
    database.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    // numberToKeep becomes the subquery's LIMIT: with 60 stories and numberToKeep 50, the 50
    // newest survive and 10 rows are deleted; 0 deletes every row, and a negative value means no
    // limit in SQLite, so nothing is deleted. Stories sharing the insertionDate at the cutoff are
    // kept or dropped in no set order.
    _stmt.bindLong(_argIndex, numberToKeep);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is released after the transaction ends, whether or not the delete succeeded,
      // so the shared statement can be acquired again.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void upsert(final StoryEntity entity) {
    // Runs the interface's default upsert inside one transaction
    database.beginTransaction();
    try {
      // The default implementation receives this DAO, so any DAO calls it makes on that argument
      // run against this class inside the transaction opened above.
      StoryDao.DefaultImpls.upsert(StoryDaoImpl.this, entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
