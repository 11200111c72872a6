/*
 * Body for validateGooglePurchase with only optional strings. googlePlaySubscriptionId is sent
 * under the key googlePlaySubscriptionID, which differs only in capitalization.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class NativeBillingRequest (
    @Json(name = "packageName") val packageName: String? = null,
    @Json(name = "googlePlaySubscriptionID") val googlePlaySubscriptionId: String? = null,
    @Json(name = "token") val token: String? = null,
    @Json(name = "redirectUrl") val redirectUrl: String? = null,
    @Json(name = "applicationIdentifier") val applicationIdentifier: String? = null
)
