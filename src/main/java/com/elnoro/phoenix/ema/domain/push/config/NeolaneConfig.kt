package com.elnoro.phoenix.ema.domain.push.config

/**
 * Where the app registers its push token for Adobe Campaign (Neolane) and reports push tracking:
 * the app's integration key, the marketing host (registration) and the tracking host.
 */
data class NeolaneConfig(
    val integrationKey: String,
    val marketingHost: String,
    val trackingHost: String
)
