/*
 * Keeps a read flag for each story in the PhoenixDatabase story table, which is injected through
 * Koin. loadReadStates fetches all ids in one findByIds query and pairs each input story with its
 * flag, keeping the input order. markStoryRead stores an entity with read set to true and the
 * current time, on the io scheduler.
 */
package com.elnoro.phoenix.ema.repository.story

import android.annotation.SuppressLint

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.StoryEntity
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider

import io.reactivex.Flowable

import java.util.Date

import org.koin.core.KoinComponent
import org.koin.core.inject

class StoryRepository : StoryDataSource, KoinComponent {

    private val phoenixDatabase: PhoenixDatabase by inject()

    /**
     * Example: for input [A, B] where the database returns only A with read true, the result is
     * [(A, true), (B, false)]. Duplicate input stories each get their own pair.
     */
    override fun loadReadStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> {
        return phoenixDatabase
            .storyDao()
            .findByIds(stories.map { it.id })
            .map { storiesFromDb ->
                // Stories without a stored entity count as unread
                stories.map { story ->
                    val readState = storiesFromDb.firstOrNull { it.id == story.id }?.read ?: false

                    story to readState
                }
            }
            .toFlowable()
    }

    /**
     * The Disposable is dropped, so the caller gets no completion signal and cannot cancel the
     * write.
     */
    @SuppressLint("CheckResult")
    override fun markStoryRead(story: LeadItem.Story) {
        Flowable
            .fromCallable {
                phoenixDatabase
                    .storyDao()
                    .insert(StoryEntity(story.id, true, Date().time))
            }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe()
    }
}
