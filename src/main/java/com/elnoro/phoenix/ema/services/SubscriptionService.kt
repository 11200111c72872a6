/*
 * Derives the subscription settings from the server config stream. Every emission of
 * ConfigService.serverConfig becomes an Option of its subscriptions section, and that Option is
 * mapped to the domain SubscriptionConfig or to the subscription URL. Both public properties are
 * getters, so each read builds a new mapped Flowable over serverConfig.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.services.api.config.model.response.Subscriptions
import io.reactivex.Flowable

/**
 * The subscription settings of the server config.
 */
class SubscriptionService(private val configService: ConfigService) : SubscriptionConfigService {

    /**
     * None when a config emission has no subscriptions section.
     */
    private val subscriptions: Flowable<Option<Subscriptions>>
        get() = configService.serverConfig.map { it.subscriptions.toOption() }

    override val subscriptionConfig: Flowable<Option<SubscriptionConfig>>
        get() = subscriptions.map { option -> option.map { SubscriptionConfig(active = it.active.toOption(),
                sessionIdRefreshIntervalMinutes = it.sessionIdRefreshIntervalMinutes ?: 30L,
                marketUrl = it.marketUrl.toOption(),
                googleServerClientId = it.googleServerClientId.toOption(),
                printSubscriberComboEnabled = it.printSubscriberComboEnabled.toOption(),
                customerSupportEmail = it.customerSupportEmail.toOption(),
                products = it.products.toOption().map { products -> products.map { product -> product.toDomain() } }) } }

    /**
     * None when either the section or its subscriptionUrl is absent.
     */
    override val subscriptionUrl: Flowable<Option<String>>
        get() = subscriptions.map { option -> option.flatMap { it.subscriptionUrl.toOption() } }
}
