/*
 * Registers the home screen's singletons and one view model in Koin. The section repository and
 * the print-edition service both read the news_api_base_url string resource, so they call the same
 * server base.
 */
package com.elnoro.phoenix.ema.di

import com.elnoro.phoenix.ema.repository.info.SectionInfoApiRepository
import com.elnoro.phoenix.ema.repository.info.SectionInfoRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.AdViewManager
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.NewsServiceImpl
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.eedition.EEditionServiceImpl
import com.elnoro.phoenix.ema.viewmodel.sections.MoreOptionsSectionViewModel
import com.kansascity.redzone.R
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Home: the news API and its section cache, the print edition, the section banner ads (one
 * AdViewManager) and the "More Options" section's view model.
 */
val homeModule = module {

    // Bound to the SectionInfoRepository interface; the base URL is read from resources once, when
    // the singleton is built.
    single<SectionInfoRepository> {
        SectionInfoApiRepository(androidContext().getString(R.string.news_api_base_url))
    }

    single { ServerSectionDatabaseRepository() }

    single { ServerSectionDatabaseRepositoryCommand() }

    single<NewsService> { NewsServiceImpl(get(), get(), get()) }

    single<EEditionService> {
        EEditionServiceImpl(get(), get(), androidContext().getString(R.string.news_api_base_url))
    }

    // A single, so every requester gets the same manager instance.
    single { AdViewManager() }

    // Scoped to each view model owner rather than the app, with the Application passed as its
    // context.
    viewModel { MoreOptionsSectionViewModel(androidApplication(), get()) }
}
