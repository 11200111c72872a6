/*
 * Writes section and photo-gallery responses into the local PhoenixDatabase as JSON strings. It is
 * the write side of ServerSectionDatabaseRepository. Each save serialises the object with a Moshi
 * adapter and inserts a row whose key joins two strings, in the same order the reads use.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.SectionContent
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerSectionDatabaseRepositoryCommand : KoinComponent {

    private val phoenixDatabase : PhoenixDatabase by inject()

    fun saveSection(key: String, name: String, data: APISectionResponse) {
        // The copy leaves the caller's object unchanged, while the stored JSON already carries
        // dataSource LOCAL.
        val updatedData = data.copy(dataSource = DataSource.LOCAL)
        val jsonAdapter = JsonUtil.moshi().adapter(APISectionResponse::class.java)
        // The row key is key followed by name, matching sectionId + sectionName in loadSection.
        phoenixDatabase.sectionContentDao()
            .insert(
                SectionContent(
                    key + name,
                    jsonAdapter.toJson(updatedData)
                )
            )
    }

    fun savePhotoGallery(title: String, sectionName: String, data: APIPhotoGalleryResponse) {
        val jsonAdapter = JsonUtil.moshi().adapter(APIPhotoGalleryResponse::class.java)
        // The gallery is stored as given, with no dataSource change, under the key title +
        // sectionName.
        phoenixDatabase.sectionGalleryContentDao()
            .insert(
                SectionGalleryContent(
                    title + sectionName,
                    jsonAdapter.toJson(data)
                )
            )
    }
}
