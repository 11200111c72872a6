/*
 * Stores stories, fetches them by a list of ids, and trims the table to the newest ones.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.elnoro.phoenix.ema.database.model.StoryEntity

import io.reactivex.Maybe

@Dao
interface StoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: StoryEntity)

    @Query("SELECT * FROM story WHERE id IN (:ids)")
    fun findByIds(ids: List<String>): Maybe<List<StoryEntity>>

    /**
     * Keeps the numberToKeep rows with the latest insertionDate. A value of 0 deletes every story,
     * while a negative value means no limit in SQLite, so nothing is deleted.
     */
    @Query("DELETE FROM story WHERE id NOT IN (SELECT id from story ORDER BY insertionDate DESC LIMIT :numberToKeep)")
    fun deleteAllExcept(numberToKeep: Int)

    /**
     * Stores the story (replacing any row with its id), in one transaction (see StoryDaoImpl).
     */
    @Transaction
    fun upsert(entity: StoryEntity) {
        insert(entity)
    }
}
