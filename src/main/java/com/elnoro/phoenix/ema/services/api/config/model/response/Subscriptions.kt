package com.elnoro.phoenix.ema.services.api.config.model.response

import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiVersion
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppConfig

/**
 * The "subscriptions" part of the server config: the subscription server ("MPP"), the social
 * sign-in server ("Melville") and the Twitter client.
 */
data class Subscriptions(
        val active: Boolean? = null,
        val subscriptionUrl: String? = null,
        val mppApiConfig: MppApiConfig? = null,
        val melvilleApiUrl: String? = null,
        val melvilleTwitterConfig: MelvilleTwitterConfig? = null,
        val sessionIdRefreshIntervalMinutes: Long? = null,
        val marketUrl: String? = null,
        val googleServerClientId: String? = null,
        val printSubscriberComboEnabled: Boolean? = null,
        val customerSupportEmail: String? = null,
        val products: List<SubscriptionProductResponse>? = null
)

data class MppApiConfig(
        val apiUrl: String? = null,
        val clientId: String? = null,
        val clientSecret: String? = null,
        val legacyClientSecret: Long? = null,
        val apiVersion: String? = null
) {
    /**
     * A missing apiVersion still yields an MppApiVersion, one that holds None.
     */
    fun toDomain(): MppConfig = MppConfig(
            apiUrl.toOption(),
            clientId.toOption(),
            clientSecret.toOption(),
            legacyClientSecret.toOption(),
            MppApiVersion(apiVersion.toOption())
    )
}

/**
 * Raw nullable values with no conversion to a domain type here.
 */
data class MelvilleTwitterConfig(
        val callback: String? = null,
        val consumerKey: String? = null,
        val consumerSecret: String? = null
)
