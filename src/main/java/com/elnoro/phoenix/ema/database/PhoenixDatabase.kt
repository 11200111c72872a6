/*
 * Declares the Room database over four entity tables and exposes one DAO per table through
 * abstract getters that the database implementation supplies.
 */
package com.elnoro.phoenix.ema.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.elnoro.phoenix.ema.database.dao.SectionContentDao
import com.elnoro.phoenix.ema.database.dao.SectionGalleryContentDao
import com.elnoro.phoenix.ema.database.dao.ServerConfigDao
import com.elnoro.phoenix.ema.database.dao.StoryDao
import com.elnoro.phoenix.ema.database.model.SectionContent
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.database.model.StoryEntity

/**
 * The app's Room database; its implementation is the hand-kept PhoenixDatabase_Impl.
 */
@Database(
    entities = [ServerConfig::class, SectionContent::class, SectionGalleryContent::class, StoryEntity::class],
    version = 4
)
abstract class PhoenixDatabase : RoomDatabase() {

    /**
     * The four getters pair with the four entities above: server configs, section content, gallery
     * content and stories, each read and written through its own DAO.
     */
    abstract fun serverConfigDao(): ServerConfigDao

    abstract fun sectionContentDao(): SectionContentDao

    abstract fun sectionGalleryContentDao(): SectionGalleryContentDao

    abstract fun storyDao(): StoryDao
}
