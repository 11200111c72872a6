/*
 * Looks up read flags for a batch of stories and marks single stories as read.
 */
package com.elnoro.phoenix.ema.repository.story

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

import io.reactivex.Flowable

interface StoryDataSource {

    fun loadReadStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>>
    fun markStoryRead(story: LeadItem.Story)
}
