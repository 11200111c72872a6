package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep

/**
 * The metering answer; on a refusal the same body comes as the error body.
 */
@Keep
data class MeteringResponse(
        val allowAccess: Boolean = false,
        val location: LocationResponse? = null,
        val meterCounts: MeterCountsResponse? = null,
        val statusCode: Int? = null
)

/**
 * accessMeter stays null when the answer carries no count.
 */
@Keep
data class MeterCountsResponse(val accessMeter: Int? = null)

/**
 * Constant names are matched against the JSON strings, so renaming one breaks parsing.
 */
@Keep
enum class LocationResponse {
    Paywall, Regwall
}
