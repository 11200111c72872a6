package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import io.reactivex.e_2

/**
 * Empty Option values mean no subscription configuration or URL is available.
 */
interface SubscriptionConfigService {

    val subscriptionConfig: e_2<Option<SubscriptionConfig>>

    val subscriptionUrl: e_2<Option<String>>
}
