/*
 * Caches gallery content rows by id, with a newer insert replacing any row it conflicts with.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elnoro.phoenix.ema.database.model.SectionGalleryContent

import io.reactivex.Maybe

@Dao
interface SectionGalleryContentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cache: SectionGalleryContent)

    /**
     * Returns an empty Maybe when no row's id matches.
     */
    @Query("SELECT * FROM section_gallery_content WHERE id LIKE :id LIMIT 1")
    fun findById(id: String): Maybe<SectionGalleryContent>
}
