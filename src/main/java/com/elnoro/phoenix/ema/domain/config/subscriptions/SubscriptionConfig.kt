/*
 * Holds the market's subscription settings with a default for every field: Option fields start
 * empty and the session id refresh interval is 30 minutes, so the no-argument constructor gives a
 * complete empty config.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

/**
 * The market's subscription settings, from the server config.
 */
data class SubscriptionConfig(
        val active: Option<Boolean> = None,
        val sessionIdRefreshIntervalMinutes: Long = 30L,
        val marketUrl: Option<String> = None,
        val marketName: Option<String> = None,
        val googleServerClientId: Option<String> = None,
        val printSubscriberComboEnabled: Option<Boolean> = None,
        val customerSupportEmail: Option<String> = None,
        val products: Option<List<SubscriptionProduct>> = None
) {
    /**
     * Returns the stored Option as is; empty means not configured.
     */
    fun isPrintSubscriberComboEnabled(): Option<Boolean> = printSubscriberComboEnabled
}
