/*
 * Checks the story table's pruning on a fresh in-memory Room database: three rows go in,
 * deleteAllExcept(2) runs, and a lookup by id shows which rows survive.
 */
package com.elnoro.phoenix.ema.database

import android.app.Application

import androidx.room.Room

import com.elnoro.phoenix.ema.database.model.StoryEntity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoenixDatabaseTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PhoenixDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun tearDown() = db.close()

    @Test
    fun deleteAllExceptKeepsTheNewestStories() {
        val dao = db.storyDao()
        dao.insert(StoryEntity("b", false, 2L))
        dao.insert(StoryEntity("c", true, 3L))
        // Inserted last but with the lowest value, so the kept rows follow the value, not the
        // insertion order.
        dao.insert(StoryEntity("a", true, 1L))

        // Keeps the rows with values 3 and 2 ("c" and "b") and drops "a" at 1.
        dao.deleteAllExcept(2)
        assertEquals(
            setOf("b", "c"),
            dao.findByIds(listOf("a", "b", "c")).blockingGet().map { it.id }.toSet()
        )
    }
}
