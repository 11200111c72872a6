package com.elnoro.phoenix.ema.database

import android.app.Application

import androidx.room.Room

import com.elnoro.phoenix.ema.database.model.ServerConfig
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
    fun serverConfigInsertThenGetConfigReplacingSameId() {
        val dao = db.serverConfigDao()
        dao.insert(ServerConfig(0, "first"))
        assertEquals(ServerConfig(1, "first"), dao.getConfig().blockingGet())

        dao.insert(ServerConfig(1, "second"))
        assertEquals(ServerConfig(1, "second"), dao.getConfig().blockingGet())
    }

    @Test
    fun storyUpsertFindByIdsAndDeleteAllExcept() {
        val dao = db.storyDao()
        dao.upsert(StoryEntity("a", false, 1L))
        dao.upsert(StoryEntity("a", true, 1L))
        dao.insert(StoryEntity("b", false, 2L))
        dao.insert(StoryEntity("c", true, 3L))

        assertEquals(
            setOf(StoryEntity("a", true, 1L), StoryEntity("b", false, 2L)),
            dao.findByIds(listOf("a", "b", "x")).blockingGet().toSet()
        )

        dao.deleteAllExcept(2)
        assertEquals(
            setOf("b", "c"),
            dao.findByIds(listOf("a", "b", "c")).blockingGet().map { it.id }.toSet()
        )
    }
}
