package com.elnoro.phoenix.ema.services.notifications

import com.elnoro.phoenix.ema.domain.push.config.PushConfig
import io.reactivex.Flowable

/**
 * Reads the push settings (where the push token is registered).
 */
interface INotificationService {

    /**
     * NotificationService emits once for each server config emission.
     */
    fun getPushConfig(): Flowable<PushConfig>
}
