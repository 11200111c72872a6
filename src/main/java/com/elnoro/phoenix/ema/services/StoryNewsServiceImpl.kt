/*
 * Serves the story screens from the story endpoints of the news API and from the on-device read
 * state. Each network method gets a StoryApi from api(), calls one endpoint and maps the answer to
 * domain or view models. The work is subscribed on the IO scheduler and results are delivered on
 * the UI scheduler. Read state goes through the injected StoryDataSource and not the network.
 * markAsRead is the one call that sets no scheduler and returns nothing.
 */
package com.elnoro.phoenix.ema.services

import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.repository.story.StoryDataSource
import com.elnoro.phoenix.ema.services.api.RetrofitBuilder
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.story.StoryApi
import com.elnoro.phoenix.ema.services.api.story.toLeadItem
import com.elnoro.phoenix.ema.services.api.story.toStoryNews
import io.reactivex.Flowable
import io.reactivex.Single
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * StoryNewsService over the story endpoints of the news API (StoryApi at R.string.story_api_base_url,
 * Facebook Graph at R.string.facebook_graph_url) and the read state kept on the device
 * (StoryDataSource).
 */
class StoryNewsServiceImpl(
    private val baseUrl: String = PhoenixApplication.instance.getString(R.string.story_api_base_url),
    private val facebookGraphUrl: String = PhoenixApplication.instance.getString(R.string.facebook_graph_url)
) : StoryNewsService, KoinComponent {

    /**
     * Koin resolves this lazily on first use, so a StoryDataSource definition must be registered
     * before getReadStatus or markAsRead runs.
     */
    private val storyDataSource: StoryDataSource by inject()

    /**
     * defer builds the Retrofit client at subscription time, once for each subscriber, on the
     * thread chosen by subscribeOn. When the Try fails, the failure becomes an error signal
     * instead of a thrown exception.
     */
    private fun api(): Flowable<StoryApi> = Flowable.defer {
        RetrofitBuilder.retrofitClient(baseUrl).fold(
            { Flowable.error<StoryApi>(it) },
            { Flowable.just(it.create(StoryApi::class.java)) })
    }

    /**
     * api() emits a single StoryApi, so firstOrError turns it into a Single that can chain the
     * Single-returning videoByHref. A failure to build the client arrives as this Single's error.
     */
    override fun getNewsByHref(href: String): Single<List<NewsAPI>> =
        api().firstOrError()
            .flatMap { it.videoByHref(href) }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())

    /**
     * A gallery whose photos are null maps to an empty list rather than an error.
     */
    override fun getPhotoGallery(id: String, title: String, section: String): Flowable<List<LeadItem>> =
        api().flatMap { it.photoGallery(id, title, section) }
            .map { gallery -> gallery.photos.orEmpty().map { it.toLeadItem() } }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())

    /**
     * section goes both into the request and into toStoryNews, which uses it when the story has no
     * showsInSection or sectionName.
     */
    override fun getNewsById(id: String, section: String): Flowable<News> =
        api().flatMap { it.story(id, section) }
            .map { it.toStoryNews(section) }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())

    override fun getReadStatus(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
        storyDataSource.loadReadStates(stories)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())

    /**
     * Runs on the caller's thread, because this class applies no scheduler here.
     */
    override fun markAsRead(story: LeadItem.Story) {
        storyDataSource.markStoryRead(story)
    }

    override fun getFacebookGraphShare(url: String): Flowable<FacebookGraphShare> =
        api().flatMap { it.facebookGraphShare(facebookGraphUrl, url) }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
}
