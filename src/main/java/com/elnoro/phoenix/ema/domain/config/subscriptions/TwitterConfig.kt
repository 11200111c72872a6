package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.Option

/**
 * The app's Twitter OAuth client settings.
 */
data class TwitterConfig(
        val callback: Option<String>,
        val consumerKey: Option<String>,
        val consumerSecret: Option<String>
)
