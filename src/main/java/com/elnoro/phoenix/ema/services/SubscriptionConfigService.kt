/*
 * Exposes the subscription configuration and subscription URL as streams of Option, empty when
 * absent.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import io.reactivex.Flowable

interface SubscriptionConfigService {

    val subscriptionConfig: Flowable<Option<SubscriptionConfig>>

    val subscriptionUrl: Flowable<Option<String>>
}
