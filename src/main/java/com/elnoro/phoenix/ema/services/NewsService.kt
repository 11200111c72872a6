package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import io.reactivex.Flowable

/**
 * Stories and section fronts from the news API, with the last copy of each section kept for
 * offline use. Results are delivered on the main thread.
 */
interface NewsService : StoryNewsService {

    /**
     * The story a short URL id points at, or None when the API does not know it.
     */
    fun getStoryByShortUrl(shortUrl: String, version: String): Flowable<Option<News>>

    /**
     * The sections the home front is built from, each with its stories: the top story section
     * first (named "Top Story"), then the home section's sections in their configured order.
     */
    fun getHomeSectionList(homeSection: HomeSection): Flowable<List<Section>>

    /**
     * One section with its stories; from the cache (dataSource LOCAL) when the network fails and a
     * copy exists.
     */
    fun getSection(sectionId: String, sectionName: String, url: String?): Flowable<Section>
}
