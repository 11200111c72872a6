package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.k_2;

import com.elnoro.phoenix.ema.database.model.SectionGalleryContent;

import io.reactivex.j_2;

import java.util.concurrent.Callable;

public final class SectionGalleryContentDaoImpl implements SectionGalleryContentDao {
  private final RoomDatabase database;

  private final androidx.room.b<SectionGalleryContent> insertionAdapter;

  public SectionGalleryContentDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.b<SectionGalleryContent>(database) {
      @Override
      public String d() {
        // REPLACE overwrites the row with the same id, so each id keeps one gallery entry.
        return "INSERT OR REPLACE INTO `section_gallery_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void g(final f.q.a.f_2 statement, final SectionGalleryContent entity) {
        // A null id becomes NULL and is rejected by the NOT NULL primary key.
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
    // The call to b comes before the transaction opens; the finally block ends it, committing only
    // after r.
    database.b();
    database.c();
    try {
      insertionAdapter.h(cache);
      database.r();
    } finally {
      database.g();
    }
  }

  @Override
  public j_2<SectionGalleryContent> findById(final String id) {
    // With LIKE, % and _ in id are wildcards and ASCII case is ignored; only the first match is
    // returned.
    final String _sql = "SELECT * FROM section_gallery_content WHERE id LIKE ? LIMIT 1";
    final k_2 statement = k_2.c(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, id);
    }
    // When no row matches, call returns null and nothing is emitted.
    return j_2.d(new Callable<SectionGalleryContent>() {
      @Override
      protected void finalize() {
        // The prepared statement is released only on garbage collection of this Callable.
        statement.f();
      }

      @Override
      public SectionGalleryContent call() {
        final Cursor _cursor = androidx.room.q.c.b(database, statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.q.b.b(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.q.b.b(_cursor, "value");
          final SectionGalleryContent _result;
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
