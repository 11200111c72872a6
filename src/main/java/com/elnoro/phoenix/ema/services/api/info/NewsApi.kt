package com.elnoro.phoenix.ema.services.api.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APIStory
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The news API (Retrofit), relative to the news base URL. Every answer is a JSON document named
 * by its path; the queries narrow or label the request.
 */
interface NewsApi {

    /**
     * Sources are looked up by name through a query, and sourcesById puts the id in the path.
     */
    @GET("sources.json")
    fun sources(@Query("name") name: String): Flowable<APISourcesResponse>

    @GET("sources/{id}.json")
    fun sourcesById(@Path("id") id: String): Flowable<APISourcesResponse>

    /**
     * The section id goes into the path, while the name and source travel as queries.
     */
    @GET("sections/{id}.json")
    fun section(@Path("id") sectionId: String,
                @Query("name") sectionName: String,
                @Query("source") sourceId: String): Flowable<APISectionResponse>

    /**
     * Despite its name, photoGalleryUrl fills the {id} segment. Retrofit encodes it as a path
     * segment, so a slash in it is escaped.
     */
    @GET("galleries/{id}.json")
    fun photoGallery(@Path("id") photoGalleryUrl: String,
                     @Query("title") title: String,
                     @Query("section") sectionName: String): Flowable<APIPhotoGalleryResponse>

    /**
     * The short id fills the path, and version is sent as a query.
     */
    @GET("stories/{shortId}.json")
    fun storyByShortUrl(@Path("shortId") shortId: String,
                        @Query("version") version: String): Flowable<APIStory>
}
