/*
 * Models an account's entitlements. @Json and @field:Json map the "entitlements" key to
 * entitlementsResponse for Moshi, and the list defaults to empty.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RetrieveEntitlementsResponse(
        @Json(name = "entitlements") @field:Json(name = "entitlements") val entitlementsResponse: List<EntitlementResponse> = emptyList()
)

@Keep
data class EntitlementResponse(
        val name: String? = null,
        val identifier: String? = null,
        val startDate: String? = null,
        val endDate: String? = null
)
