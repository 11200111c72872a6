package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.Option

/**
 * Where and as which client the app reaches the subscription server.
 */
data class MppConfig(
        val apiUrl: Option<String>,
        val clientId: Option<String>,
        val clientSecret: Option<String>,
        val legacyClientSecret: Option<Long>,
        val apiVersion: MppApiVersion
)

/**
 * The API version sent with every call; empty when the config names none.
 */
data class MppApiVersion(val value: Option<String>)
