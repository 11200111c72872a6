/*
 * Converts one subscription product from the server config into the domain SubscriptionProduct.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct

/**
 * One entry of "subscriptions.products" in the server config.
 */
data class SubscriptionProductResponse(
        val productId: String? = null,
        val price: String? = null,
        val buttonTextFormat: String? = null,
        val defaultButtonTextFormat: String? = null,
        val priceTextFormat: String? = null
) {
    /**
     * Each nullable field becomes an Option, in constructor order, and null becomes None.
     */
    fun toDomain(): SubscriptionProduct = SubscriptionProduct(
            productId.toOption(),
            price.toOption(),
            buttonTextFormat.toOption(),
            defaultButtonTextFormat.toOption(),
            priceTextFormat.toOption()
    )
}
