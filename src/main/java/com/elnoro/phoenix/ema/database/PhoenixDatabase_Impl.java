/*
 * Supplies the concrete Room database behind PhoenixDatabase. It builds the open helper that
 * creates, validates and migrates four tables: server_config, section_content,
 * section_gallery_content and story. It also registers those tables with the invalidation tracker
 * and hands out one DAO per table. On open, RoomOpenHelper calls the delegate below, which stores
 * the database and starts invalidation tracking before the registered callbacks run. Each DAO
 * getter builds its DAO lazily on first use and returns that same instance afterwards, guarded by
 * double-checked locking on this object, while clearAllTables empties every table in one
 * transaction and then compacts the file.
 */
package com.elnoro.phoenix.ema.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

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

public final class PhoenixDatabase_Impl extends PhoenixDatabase {
  /**
   * Each DAO field is volatile so a thread reading it outside the synchronized block in its getter
   * sees either null or a fully constructed DAO; it stays null until that getter first runs.
   */
  private volatile ServerConfigDao _serverConfigDao;

  private volatile SectionContentDao _sectionContentDao;

  private volatile SectionGalleryContentDao _sectionGalleryContentDao;

  private volatile StoryDao _storyDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no FTS shadow tables and no views; the four
    // table names passed after them are the ones whose changes the tracker reports to observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "server_config","section_content","section_gallery_content","story");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The 4 given to the delegate is the schema version, which RoomOpenHelper uses together with
    // the two hash strings at the end of this call to decide whether to create, migrate or only
    // validate the database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // server_config is the only table with an autoincrementing integer id; the other three
        // tables key their rows by a text id the caller supplies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_gallery_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story` (`id` TEXT NOT NULL, `read` INTEGER NOT NULL, `insertionDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds a single row, id 42, carrying the same identity hash that is
        // passed to RoomOpenHelper below, so a later open can tell whether the stored schema
        // matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '47163cfadcf49535fbc1ad6ed54169f9')");
      }

      @Override
      public void dropAllTables(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `server_config`");
        _db.execSQL("DROP TABLE IF EXISTS `section_content`");
        _db.execSQL("DROP TABLE IF EXISTS `section_gallery_content`");
        _db.execSQL("DROP TABLE IF EXISTS `story`");
        // Registered callbacks, if any, are told of the destructive migration only after all four
        // tables have been dropped; a null callback list skips the loop.
        if (PhoenixDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PhoenixDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PhoenixDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // RoomOpenHelper runs createAllTables before this, so callbacks see a database that
        // already holds every table.
        if (PhoenixDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PhoenixDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PhoenixDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The database reference is stored before internalInitInvalidationTracker and the callbacks
        // run, so they can already use it.
        PhoenixDatabase_Impl.this.mDatabase = _db;
        PhoenixDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (PhoenixDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PhoenixDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PhoenixDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs before any migration step so that no FTS sync trigger fires while tables are being
        // changed.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each table check builds the expected columns and compares them with what TableInfo.read
        // finds in the file; true marks a column NOT NULL, and the fourth argument is its
        // primary-key position, 1 for id and 0 for every other column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsServerConfig = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsServerConfig.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsServerConfig.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysServerConfig = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesServerConfig = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoServerConfig = new androidx.room.util.TableInfo("server_config", _columnsServerConfig, _foreignKeysServerConfig, _indicesServerConfig);
        final androidx.room.util.TableInfo _existingServerConfig = androidx.room.util.TableInfo.read(_db, "server_config");
        // The first table that differs ends validation with a message holding both the expected
        // and the found layout, and later tables are not checked.
        if (!_infoServerConfig.equals(_existingServerConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "server_config(com.elnoro.phoenix.ema.database.model.ServerConfig).\n"
                  + " Expected:\n" + _infoServerConfig + "\n"
                  + " Found:\n" + _existingServerConfig);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSectionContent = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsSectionContent.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSectionContent.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSectionContent = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSectionContent = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoSectionContent = new androidx.room.util.TableInfo("section_content", _columnsSectionContent, _foreignKeysSectionContent, _indicesSectionContent);
        final androidx.room.util.TableInfo _existingSectionContent = androidx.room.util.TableInfo.read(_db, "section_content");
        if (!_infoSectionContent.equals(_existingSectionContent)) {
          return new RoomOpenHelper.ValidationResult(false, "section_content(com.elnoro.phoenix.ema.database.model.SectionContent).\n"
                  + " Expected:\n" + _infoSectionContent + "\n"
                  + " Found:\n" + _existingSectionContent);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSectionGalleryContent = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsSectionGalleryContent.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSectionGalleryContent.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSectionGalleryContent = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSectionGalleryContent = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoSectionGalleryContent = new androidx.room.util.TableInfo("section_gallery_content", _columnsSectionGalleryContent, _foreignKeysSectionGalleryContent, _indicesSectionGalleryContent);
        final androidx.room.util.TableInfo _existingSectionGalleryContent = androidx.room.util.TableInfo.read(_db, "section_gallery_content");
        if (!_infoSectionGalleryContent.equals(_existingSectionGalleryContent)) {
          return new RoomOpenHelper.ValidationResult(false, "section_gallery_content(com.elnoro.phoenix.ema.database.model.SectionGalleryContent).\n"
                  + " Expected:\n" + _infoSectionGalleryContent + "\n"
                  + " Found:\n" + _existingSectionGalleryContent);
        }
        // story is the only table with three columns; read and insertionDate are both INTEGER NOT
        // NULL, matching its CREATE statement above.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStory = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsStory.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsStory.put("read", new androidx.room.util.TableInfo.Column("read", "INTEGER", true, 0, null, 1));
        _columnsStory.put("insertionDate", new androidx.room.util.TableInfo.Column("insertionDate", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStory = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesStory = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoStory = new androidx.room.util.TableInfo("story", _columnsStory, _foreignKeysStory, _indicesStory);
        final androidx.room.util.TableInfo _existingStory = androidx.room.util.TableInfo.read(_db, "story");
        if (!_infoStory.equals(_existingStory)) {
          return new RoomOpenHelper.ValidationResult(false, "story(com.elnoro.phoenix.ema.database.model.StoryEntity).\n"
                  + " Expected:\n" + _infoStory + "\n"
                  + " Found:\n" + _existingStory);
        }
        // Reached only when all four tables match, which lets RoomOpenHelper finish opening the
        // database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "47163cfadcf49535fbc1ad6ed54169f9", "5abcfb1b9c369306e9ab834efc53a6ab");
    // The helper comes from the configured factory, named after the configured database name and
    // driven by the RoomOpenHelper above, so every create, upgrade and open passes through the
    // delegate.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws on the main thread unless main-thread queries were allowed,
    // because the deletes, the checkpoint and VACUUM below all block.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so either every table is emptied or, if one delete
      // fails, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `server_config`");
      _db.execSQL("DELETE FROM `section_content`");
      _db.execSQL("DELETE FROM `section_gallery_content`");
      _db.execSQL("DELETE FROM `story`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Being in the finally block, this runs even when a delete failed: a full WAL checkpoint
      // writes logged pages back into the main file, and the cursor is closed at once since only
      // the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open, for example one the caller began around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SectionContentDao sectionContentDao() {
    // The unsynchronized read returns an existing DAO without locking, and the second null check
    // inside the lock stops two threads from each building one; the other three getters follow the
    // same pattern.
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
