/*
 * Reads section and photo-gallery responses back from the local PhoenixDatabase, where they are
 * kept as JSON strings, and rebuilds the response objects with Moshi adapters. Each lookup uses a
 * key made by joining two strings. That key must match the one
 * ServerSectionDatabaseRepositoryCommand writes.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import com.squareup.moshi.JsonAdapter
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerSectionDatabaseRepository : KoinComponent {

    private val phoenixDatabase: PhoenixDatabase by inject()
    /**
     * Each adapter is built once per repository, on first use, and reused for every lookup.
     */
    private val jsonAdapterAPISectionResponse: JsonAdapter<APISectionResponse> by lazy {
        JsonUtil.moshi().adapter(APISectionResponse::class.java)
    }
    private val jsonAdapterAPIPhotoGalleryResponse: JsonAdapter<APIPhotoGalleryResponse> by lazy {
        JsonUtil.moshi().adapter(APIPhotoGalleryResponse::class.java)
    }

    fun loadSection(
        sectionId: String,
        sectionName: String,
        sourceId: String
    ): Flowable<APISectionResponse> {
        // The key is sectionId followed directly by sectionName, with no separator, so "12" +
        // "news" and "1" + "2news" both give "12news". sourceId plays no part in the lookup.
        return phoenixDatabase
            .sectionContentDao()
            .findById(sectionId + sectionName)
            .map {
                // The parsed response has its dataSource set to LOCAL before it is emitted.
                jsonAdapterAPISectionResponse.fromJson(it.value)?.apply {
                    dataSource = DataSource.LOCAL
                }
            }
            .toFlowable() as Flowable<APISectionResponse>
    }

    fun loadPhotoGallery(
        photoGalleryUrl: String,
        title: String,
        sectionName: String
    ): Flowable<APIPhotoGalleryResponse> {
        // The key is title plus sectionName. photoGalleryUrl is not used, and unlike loadSection
        // no dataSource is set on the parsed gallery.
        return phoenixDatabase
            .sectionGalleryContentDao()
            .findById(title + sectionName)
            .map {
                jsonAdapterAPIPhotoGalleryResponse.fromJson(it.value)
            }
            .toFlowable() as Flowable<APIPhotoGalleryResponse>
    }
}
