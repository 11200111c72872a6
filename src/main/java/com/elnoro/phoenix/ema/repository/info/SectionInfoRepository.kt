/*
 * Declares the read operations for section data: sources by name or by id, a section, a photo
 * gallery and a story by short URL. Each one returns its result as an RxJava Flowable of the
 * matching API response type.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APIStory
import io.reactivex.Flowable

interface SectionInfoRepository {

    fun loadSources(
            name: String
    ): Flowable<APISourcesResponse>

    fun loadSourcesById(
            id: String
    ): Flowable<APISourcesResponse>

    /**
     * The section is identified by three separate strings, and this interface sets no rule on how
     * they combine.
     */
    fun loadSection(
            sectionId: String,
            sectionName: String,
            sourceId: String
    ): Flowable<APISectionResponse>

    fun loadPhotoGallery(
            photoGalleryUrl: String,
            title: String,
            sectionName: String
    ): Flowable<APIPhotoGalleryResponse>

    /**
     * Returns the story whose short URL id is shortId, for the given server config version.
     */
    fun loadStoryByShortUrl(
            shortId: String,
            version: String
    ): Flowable<APIStory>

}
