package com.elnoro.phoenix.ema.di

import com.elnoro.phoenix.ema.services.notifications.INotificationService
import com.elnoro.phoenix.ema.services.notifications.NotificationService
import org.koin.dsl.module

/**
 * Bindings of the settings and services area: the push settings read by the messaging service.
 */
val settingsModule = module {
    // One instance; its dependency is resolved by parameter type.
    single<INotificationService> { NotificationService(get()) }
}
