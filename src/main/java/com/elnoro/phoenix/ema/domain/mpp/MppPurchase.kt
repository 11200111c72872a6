package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

/**
 * The subscription server's answer to a validated purchase.
 */
data class MppPurchase(val sessionToken: Option<String>)
