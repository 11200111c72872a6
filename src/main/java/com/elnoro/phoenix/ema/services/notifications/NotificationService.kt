/*
 * Maps each server config emission to push settings. A Campaign (Neolane) config is kept only when
 * its push section is complete, and the mapping is subscribed on the io scheduler.
 */
package com.elnoro.phoenix.ema.services.notifications

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.domain.push.config.NeolaneConfig
import com.elnoro.phoenix.ema.domain.push.config.PushConfig
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Neolane
import io.reactivex.Flowable

/**
 * Push settings taken from the server config's "push" section.
 */
class NotificationService(private val configService: ConfigService) : INotificationService {

    /**
     * Each new server config emits a new PushConfig; a missing push or neolane section yields None
     * inside it.
     */
    override fun getPushConfig(): Flowable<PushConfig> =
        configService.serverConfig
            .map { config -> PushConfig(toNeolaneConfig(config.push?.neolane)) }
            .subscribeOn(SchedulerProvider.io())

    /**
     * A Campaign section counts only with all three values present and non-blank.
     */
    private fun toNeolaneConfig(neolane: Neolane?): Option<NeolaneConfig> {
        val integrationKey = neolane?.integrationKey
        val marketingHost = neolane?.marketingHost
        val trackingHost = neolane?.trackingHost
        // isNullOrBlank smart-casts all three to non-null String, so the else branch passes them
        // directly; for example, a blank trackingHost gives None.
        return if (integrationKey.isNullOrBlank() || marketingHost.isNullOrBlank() || trackingHost.isNullOrBlank()) {
            None
        } else {
            Some(NeolaneConfig(integrationKey, marketingHost, trackingHost))
        }
    }
}
