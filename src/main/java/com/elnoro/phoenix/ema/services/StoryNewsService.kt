package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * The story-detail part of NewsService: full stories, their videos and galleries, the read state
 * of series stories and Facebook comment counts. Results are delivered on the main thread.
 */
interface StoryNewsService {

    /**
     * The video asset(s) a video lead or inline item's href points at.
     */
    fun getNewsByHref(href: String): Single<List<NewsAPI>>

    /**
     * The photos of a gallery story, as lead items.
     */
    fun getPhotoGallery(id: String, title: String, section: String): Flowable<List<LeadItem>>

    /**
     * One full story by id; emits once and completes.
     */
    fun getNewsById(id: String, section: String): Flowable<News>

    /**
     * Each series story paired with whether it was read on this device.
     */
    fun getReadStatus(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>>

    /**
     * Records a series story as read on this device.
     */
    fun markAsRead(story: LeadItem.Story)

    /**
     * The Facebook Graph share data (comment count) of a story URL.
     */
    fun getFacebookGraphShare(url: String): Flowable<FacebookGraphShare>
}
