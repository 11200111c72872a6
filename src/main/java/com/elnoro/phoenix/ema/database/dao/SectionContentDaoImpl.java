package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.k_2;

import com.elnoro.phoenix.ema.database.model.SectionContent;

import io.reactivex.j_2;

import java.util.concurrent.Callable;

public final class SectionContentDaoImpl implements SectionContentDao {
  private final RoomDatabase database;

  private final androidx.room.b<SectionContent> insertionAdapter;

  public SectionContentDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.b<SectionContent>(database) {
      @Override
      public String d() {
        // REPLACE removes any existing row with the same id before inserting, so repeated inserts
        // overwrite and never add duplicates.
        return "INSERT OR REPLACE INTO `section_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void g(final f.q.a.f_2 statement, final SectionContent entity) {
        // A null id is bound as NULL; with the NOT NULL primary key the insert then fails instead
        // of storing a row.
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
    // The call to b comes before the transaction opens; the finally block always ends the
    // transaction, and it commits only if r was reached.
    database.b();
    database.c();
    try {
      insertionAdapter.h(content);
      database.r();
    } finally {
      database.g();
    }
  }

  @Override
  public j_2<SectionContent> findById(final String id) {
    // LIKE means % and _ in id act as wildcards and ASCII letters match regardless of case, so
    // "A_1" also matches "ab1"; LIMIT 1 keeps only the first match.
    final String _sql = "SELECT * FROM section_content WHERE id LIKE ? LIMIT 1";
    final k_2 statement = k_2.c(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, id);
    }
    // Emits nothing when no row matches, because call returns null.
    return j_2.d(new Callable<SectionContent>() {
      @Override
      protected void finalize() {
        // The statement is released only when this Callable is garbage-collected, not after each
        // query.
        statement.f();
      }

      @Override
      public SectionContent call() {
        final Cursor _cursor = androidx.room.q.c.b(database, statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.q.b.b(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.q.b.b(_cursor, "value");
          final SectionContent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionContent(_tmpId,_tmpValue);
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
