package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

/**
 * A subscription product offered for purchase, as the server config lists it: the store product
 * id, the price shown on the plan, and the formats for the plan's button and price texts (each
 * takes the store's price as its one argument).
 */
data class SubscriptionProduct(
        private val id: Option<String> = None,
        val price: Option<String> = None,
        val buttonTextFormat: Option<String> = None,
        val defaultButtonTextFormat: Option<String> = None,
        val priceTextFormat: Option<String> = None
) {
    /**
     * The store (Google Play) product id; empty when the config gives none.
     */
    fun productId(): Option<String> = id
}
