/*
 * Body for the metering call. The @Json names match the keys that MeteringRequestAdapter writes,
 * and accessTags is @Transient, so reflective serialization skips it.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class MeteringRequest (
    @Json(name = "AccessPlatform") val accessPlatform: String? = null,
    @Json(name = "section") val section: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "X-TokenId") val tokenId: String? = null,
    @Json(name = "REQUEST_URI") val requestUri: String? = null,
    @Json(name = "Cookie") val cookie: String? = null,
    @Transient val accessTags: List<String?>? = null
)
