package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

/**
 * A Google Play purchase as the subscription server validates it.
 */
data class MppAccessResult(
        val orderId: Option<String>,
        val packageName: Option<String>,
        val sku: Option<String>,
        val purchaseTime: Option<Long>,
        val purchaseToken: Option<String>,
        val signature: Option<String>
)
