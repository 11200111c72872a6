/*
 * Models a gallery answer and its photos; every field is nullable. APIPhoto.toLeadItem turns each
 * photo into a LeadItem.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

/**
 * A photo gallery as the news API serves it.
 */
data class APIPhotoGalleryResponse(
        val id: String? = null,
        val title: String? = null,
        val url: String? = null,
        val photos: List<APIPhoto>? = null
)

data class APIPhoto(
        val id: String? = null,
        val url: String? = null,
        val thumbnail: String? = null,
        val caption: String? = null,
        val photographer: String? = null,
        val credit: String? = null
)
