package com.elnoro.phoenix.ema.domain.push.config

import arrow.core.Option

/**
 * The push settings of the server config; empty when the config has no complete Campaign
 * (Neolane) section.
 */
data class PushConfig(val neolaneConfig: Option<NeolaneConfig>)
