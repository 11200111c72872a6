/*
 * Each load method asks api() for a NewsApi built on baseUrl and flatMaps it into the matching
 * endpoint call. So no client is built and no request runs until the returned Flowable is
 * subscribed. An error from building the client and an error from the call reach the subscriber
 * the same way.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.services.api.RetrofitBuilder
import com.elnoro.phoenix.ema.services.api.info.NewsApi
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APIStory
import io.reactivex.Flowable

/**
 * SectionInfoRepository over the news API at baseUrl (a setting, see R.string.news_api_base_url).
 */
class SectionInfoApiRepository(private val baseUrl: String) : SectionInfoRepository {

    /**
     * Flowable.defer runs retrofitClient again on every subscription. A failed build becomes an
     * error signal instead of a throw at call time. A successful build is wrapped as a new NewsApi
     * proxy, which the caller's flatMap then uses once.
     */
    private fun api(): Flowable<NewsApi> = Flowable.defer {
        RetrofitBuilder.retrofitClient(baseUrl).fold(
                { Flowable.error<NewsApi>(it) },
                { Flowable.just(it.create(NewsApi::class.java)) })
    }

    override fun loadSources(name: String): Flowable<APISourcesResponse> =
            api().flatMap { it.sources(name) }

    override fun loadSourcesById(id: String): Flowable<APISourcesResponse> =
            api().flatMap { it.sourcesById(id) }

    override fun loadSection(sectionId: String, sectionName: String, sourceId: String): Flowable<APISectionResponse> =
            api().flatMap { it.section(sectionId, sectionName, sourceId) }

    override fun loadPhotoGallery(photoGalleryUrl: String, title: String, sectionName: String): Flowable<APIPhotoGalleryResponse> =
            api().flatMap { it.photoGallery(photoGalleryUrl, title, sectionName) }

    override fun loadStoryByShortUrl(shortId: String, version: String): Flowable<APIStory> =
            api().flatMap { it.storyByShortUrl(shortId, version) }
}
