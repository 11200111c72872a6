/*
 * Builds the app-wide Koin singletons: one Room database, its DAOs, the server-config repositories
 * and the subscription, config and analytics services, each resolving its get() arguments by type.
 */
package com.elnoro.phoenix.ema.di

import androidx.room.Room
import com.elnoro.phoenix.ema.AuthAppLifecycleObserver
import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.ActiveSubscriptionServiceImpl
import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The app-wide services: database, server config, subscription state, analytics, session refresh.
 */
val appModule = module {
    // Built once, so every DAO below comes from this same instance and the same phoenix.db file.
    single { Room.databaseBuilder(androidContext(), PhoenixDatabase::class.java, "phoenix.db").build() }
    // Each DAO is registered under its own return type, which is how the get() calls in
    // repositories find it.
    single { get<PhoenixDatabase>().serverConfigDao() }
    single { get<PhoenixDatabase>().sectionContentDao() }
    single { get<PhoenixDatabase>().sectionGalleryContentDao() }
    single { get<PhoenixDatabase>().storyDao() }

    // Also bound to IServerConfigApiRepository, the type the account module requests for
    // MppService.
    single { ServerConfigApiRepository(androidContext()) } bind IServerConfigApiRepository::class
    single { ServerConfigDatabaseRepositoryQuery(get()) }
    single { ServerConfigDatabaseRepositoryCommand(get()) }

    single<ConfigService> { SectionService() }
    single<SubscriptionConfigService> { SubscriptionService(get()) }
    single<ActiveSubscriptionService> { ActiveSubscriptionServiceImpl(get(), get()) }
    single { OmnitureService(androidApplication(), get(), get()) }

    // Seven dependencies are resolved by type from the loaded modules when the observer is first
    // requested.
    single { AuthAppLifecycleObserver(androidContext(), get(), get(), get(), get(), get(), get()) }
}
