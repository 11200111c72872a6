/*
 * Caches section content rows by id; an insert replaces any conflicting row.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elnoro.phoenix.ema.database.model.SectionContent

import io.reactivex.Maybe

@Dao
interface SectionContentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(content: SectionContent)

    /**
     * LIKE without wildcards matches the id ignoring ASCII case; no matching row gives an empty
     * Maybe.
     */
    @Query("SELECT * FROM section_content WHERE id LIKE :id LIMIT 1")
    fun findById(id: String): Maybe<SectionContent>
}
