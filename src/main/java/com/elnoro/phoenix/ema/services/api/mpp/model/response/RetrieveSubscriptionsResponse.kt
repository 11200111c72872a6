/*
 * Models an account's subscription list. Each entry pairs account details (expiry, billing points,
 * payment method, recurring payment) with default subscription info (id, status, title, group,
 * license level). Moshi @Json names map the JSON keys onto the ...Response property names. Dates
 * remain strings.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Null when the subscriptions key is absent or null, which differs from an empty list.
 */
@Keep
data class RetrieveSubscriptionsResponse(
        @Json(name = "subscriptions") @field:Json(name = "subscriptions") val subscriptionsResponse: List<SubscriptionResponse>? = null
)

@Keep
data class SubscriptionResponse(
        @Json(name = "accountSubscriptionInfo") @field:Json(name = "accountSubscriptionInfo") val accountSubscriptionInfoResponse: AccountSubscriptionInfoResponse? = null,
        @Json(name = "defaultSubscriptionInfo") @field:Json(name = "defaultSubscriptionInfo") val defaultSubscriptionInfoResponse: DefaultSubscriptionInfoResponse? = null
)

@Keep
data class AccountSubscriptionInfoResponse(
        val expiryDate: String? = null,
        val firstNonDiscountedBillingPointUtc: String? = null,
        val lastDiscountedBillingPointUtc: String? = null,
        val paymentMethod: String? = null,
        val recurringPaymentInfo: RecurringPaymentInfoResponse? = null
)

@Keep
data class DefaultSubscriptionInfoResponse(
        val subscriptionId: String? = null,
        val subscriptionStatus: String? = null,
        val subscriptionTitle: String? = null,
        val subscriptionGroup: String? = null,
        val licenseLevel: String? = null
)

@Keep
data class RecurringPaymentInfoResponse(
        val statusInfo: StatusInfoResponse? = null,
        val nextPaymentDate: String? = null
)

/**
 * statusId defaults to 0, so a missing key reads the same as a status of 0.
 */
@Keep
data class StatusInfoResponse(
        val statusId: Int = 0,
        val statusDescription: String? = null
)
