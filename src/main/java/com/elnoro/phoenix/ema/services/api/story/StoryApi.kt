package com.elnoro.phoenix.ema.services.api.story

import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APIStory
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The story endpoints of the news API (Retrofit), relative to the story API base URL
 * (R.string.story_api_base_url). Hrefs of videos and galleries are resolved against that URL.
 */
interface StoryApi {

    /**
     * One full story (body, media, credits) by id.
     */
    @GET("stories/{id}.json")
    fun story(@Path("id") id: String, @Query("section") section: String): Flowable<APIStory>

    /**
     * The video asset(s) a video href points at.
     */
    @GET
    fun videoByHref(@Url href: String): Single<List<NewsAPI>>

    /**
     * The photos of a gallery, by the gallery's href.
     */
    @GET
    fun photoGallery(
        @Url galleryHref: String,
        @Query("title") title: String,
        @Query("section") section: String
    ): Flowable<APIPhotoGalleryResponse>

    /**
     * The Facebook Graph share data (comment count) of a story URL.
     */
    @GET
    fun facebookGraphShare(@Url graphUrl: String, @Query("id") storyUrl: String): Flowable<FacebookGraphShare>
}
