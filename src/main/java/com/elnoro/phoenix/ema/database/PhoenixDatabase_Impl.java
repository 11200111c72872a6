package com.elnoro.phoenix.ema.database;

import androidx.room.f_2;
import androidx.room.j_2;

import com.elnoro.phoenix.ema.database.dao.SectionContentDao;
import com.elnoro.phoenix.ema.database.dao.SectionContentDaoImpl;
import com.elnoro.phoenix.ema.database.dao.SectionGalleryContentDao;
import com.elnoro.phoenix.ema.database.dao.SectionGalleryContentDaoImpl;
import com.elnoro.phoenix.ema.database.dao.ServerConfigDao;
import com.elnoro.phoenix.ema.database.dao.ServerConfigDaoImpl;
import com.elnoro.phoenix.ema.database.dao.StoryDao;
import com.elnoro.phoenix.ema.database.dao.StoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database with four tables; each DAO is created lazily on first request and then reused for
 * the life of this instance.
 */
public final class PhoenixDatabase_Impl extends PhoenixDatabase {
  private volatile ServerConfigDao _serverConfigDao;

  private volatile SectionContentDao _sectionContentDao;

  private volatile SectionGalleryContentDao _sectionGalleryContentDao;

  private volatile StoryDao _storyDao;

  @Override
  protected f_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table name must be listed here for change tracking to notice writes to it; a table
    // missing from this list would never trigger observers.
    return new f_2(this, _shadowTablesMap, _viewTables, "server_config","section_content","section_gallery_content","story");
  }

  @Override
  protected f.q.a.c f(androidx.room.a_2 configuration) {
    // The 4 is the schema version; raising it without matching table changes or a migration makes
    // the stored and expected schemas disagree on open.
    final j_2 _openCallback = new j_2(configuration, new j_2.a_2(4) {
      @Override
      public void a(final f.q.a.b _db) {
        // server_config is the only table with AUTOINCREMENT, so its ids are never reused after a
        // row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_gallery_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // read is stored as 0 or 1, and insertionDate as a long, because SQLite has no boolean or
        // date type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story` (`id` TEXT NOT NULL, `read` INTEGER NOT NULL, `insertionDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to the open callback; if they
        // differ, an existing file is treated as a different schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '47163cfadcf49535fbc1ad6ed54169f9')");
      }

      @Override
      public void b(final f.q.a.b _db) {
        _db.execSQL("DROP TABLE IF EXISTS `server_config`");
        _db.execSQL("DROP TABLE IF EXISTS `section_content`");
        _db.execSQL("DROP TABLE IF EXISTS `section_gallery_content`");
        _db.execSQL("DROP TABLE IF EXISTS `story`");
        // Drops the tables and then notifies each registered callback; with no callbacks
        // registered, only the drops happen.
        if (PhoenixDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = PhoenixDatabase_Impl.this.g.size(); _i < _size; _i++) {
            PhoenixDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(final f.q.a.b _db) {
        if (PhoenixDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = PhoenixDatabase_Impl.this.g.size(); _i < _size; _i++) {
            PhoenixDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final f.q.a.b _db) {
        // The database reference is stored before m and the callbacks run, so they can already use
        // it.
        PhoenixDatabase_Impl.this.a = _db;
        PhoenixDatabase_Impl.this.m(_db);
        if (PhoenixDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = PhoenixDatabase_Impl.this.g.size(); _i < _size; _i++) {
            PhoenixDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final f.q.a.b _db) {
      }

      @Override
      public void f(final f.q.a.b _db) {
        // Runs before the schema check below, so that check sees the tables left after this call.
        androidx.room.q.c.a(_db);
      }

      // Compares each table's live columns, keys and indices with the expected ones and stops at
      // the first mismatch, naming the entity class and both shapes. A table that has an extra
      // column, a changed type or a changed nullability fails the check.
      @Override
      protected j_2.b g(final f.q.a.b _db) {
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsServerConfig = new HashMap<String, androidx.room.q.f_2.a_2>(2);
        // The 1 after true marks id as the first primary-key column; 0 marks value as no key
        // column.
        _columnsServerConfig.put("id", new androidx.room.q.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsServerConfig.put("value", new androidx.room.q.f_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysServerConfig = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesServerConfig = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoServerConfig = new androidx.room.q.f_2("server_config", _columnsServerConfig, _foreignKeysServerConfig, _indicesServerConfig);
        final androidx.room.q.f_2 _existingServerConfig = androidx.room.q.f_2.a(_db, "server_config");
        if (!_infoServerConfig.equals(_existingServerConfig)) {
          return new j_2.b(false, "server_config(com.elnoro.phoenix.ema.database.model.ServerConfig).\n"
                  + " Expected:\n" + _infoServerConfig + "\n"
                  + " Found:\n" + _existingServerConfig);
        }
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsSectionContent = new HashMap<String, androidx.room.q.f_2.a_2>(2);
        _columnsSectionContent.put("id", new androidx.room.q.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSectionContent.put("value", new androidx.room.q.f_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysSectionContent = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesSectionContent = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoSectionContent = new androidx.room.q.f_2("section_content", _columnsSectionContent, _foreignKeysSectionContent, _indicesSectionContent);
        final androidx.room.q.f_2 _existingSectionContent = androidx.room.q.f_2.a(_db, "section_content");
        if (!_infoSectionContent.equals(_existingSectionContent)) {
          return new j_2.b(false, "section_content(com.elnoro.phoenix.ema.database.model.SectionContent).\n"
                  + " Expected:\n" + _infoSectionContent + "\n"
                  + " Found:\n" + _existingSectionContent);
        }
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsSectionGalleryContent = new HashMap<String, androidx.room.q.f_2.a_2>(2);
        _columnsSectionGalleryContent.put("id", new androidx.room.q.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSectionGalleryContent.put("value", new androidx.room.q.f_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysSectionGalleryContent = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesSectionGalleryContent = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoSectionGalleryContent = new androidx.room.q.f_2("section_gallery_content", _columnsSectionGalleryContent, _foreignKeysSectionGalleryContent, _indicesSectionGalleryContent);
        final androidx.room.q.f_2 _existingSectionGalleryContent = androidx.room.q.f_2.a(_db, "section_gallery_content");
        if (!_infoSectionGalleryContent.equals(_existingSectionGalleryContent)) {
          return new j_2.b(false, "section_gallery_content(com.elnoro.phoenix.ema.database.model.SectionGalleryContent).\n"
                  + " Expected:\n" + _infoSectionGalleryContent + "\n"
                  + " Found:\n" + _existingSectionGalleryContent);
        }
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsStory = new HashMap<String, androidx.room.q.f_2.a_2>(3);
        _columnsStory.put("id", new androidx.room.q.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsStory.put("read", new androidx.room.q.f_2.a_2("read", "INTEGER", true, 0, null, 1));
        _columnsStory.put("insertionDate", new androidx.room.q.f_2.a_2("insertionDate", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysStory = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesStory = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoStory = new androidx.room.q.f_2("story", _columnsStory, _foreignKeysStory, _indicesStory);
        final androidx.room.q.f_2 _existingStory = androidx.room.q.f_2.a(_db, "story");
        if (!_infoStory.equals(_existingStory)) {
          return new j_2.b(false, "story(com.elnoro.phoenix.ema.database.model.StoryEntity).\n"
                  + " Expected:\n" + _infoStory + "\n"
                  + " Found:\n" + _existingStory);
        }
        return new j_2.b(true, null);
      }
    }, "47163cfadcf49535fbc1ad6ed54169f9", "5abcfb1b9c369306e9ab834efc53a6ab");
    final f.q.a.c.b.a_2 _sqliteConfigBuilder = f.q.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final f.q.a.c _helper = configuration.a.a(_sqliteConfigBuilder.a());
    return _helper;
  }

  @Override
  public SectionContentDao sectionContentDao() {
    // Double-checked locking: the volatile field allows a lock-free read once it is set, and the
    // second test inside the lock keeps two threads from each building a DAO.
    if (_sectionContentDao != null) {
      return _sectionContentDao;
    } else {
      synchronized(this) {
        if(_sectionContentDao == null) {
          _sectionContentDao = new SectionContentDaoImpl(this);
        }
        return _sectionContentDao;
      }
    }
  }

  @Override
  public SectionGalleryContentDao sectionGalleryContentDao() {
    if (_sectionGalleryContentDao != null) {
      return _sectionGalleryContentDao;
    } else {
      synchronized(this) {
        if(_sectionGalleryContentDao == null) {
          _sectionGalleryContentDao = new SectionGalleryContentDaoImpl(this);
        }
        return _sectionGalleryContentDao;
      }
    }
  }

  @Override
  public ServerConfigDao serverConfigDao() {
    if (_serverConfigDao != null) {
      return _serverConfigDao;
    } else {
      synchronized(this) {
        if(_serverConfigDao == null) {
          _serverConfigDao = new ServerConfigDaoImpl(this);
        }
        return _serverConfigDao;
      }
    }
  }

  @Override
  public StoryDao storyDao() {
    if (_storyDao != null) {
      return _storyDao;
    } else {
      synchronized(this) {
        if(_storyDao == null) {
          _storyDao = new StoryDaoImpl(this);
        }
        return _storyDao;
      }
    }
  }
}
