package com.elnoro.phoenix.ema.services.api.config.model.response

/**
 * The "push" section of the server config.
 */
data class Push(val neolane: Neolane? = null)

/**
 * Adobe Campaign (Neolane) settings for push registration and tracking.
 */
data class Neolane(
    val integrationKey: String? = null,
    val marketingHost: String? = null,
    val trackingHost: String? = null
)
