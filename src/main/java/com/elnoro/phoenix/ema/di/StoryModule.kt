package com.elnoro.phoenix.ema.di

import com.elnoro.phoenix.ema.repository.story.StoryDataSource
import com.elnoro.phoenix.ema.repository.story.StoryRepository
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import org.koin.dsl.module

/**
 * Bindings of the story area: the read state of series stories and the interstitial ads of the
 * story and photo screens (one manager per view model, so each screen counts its own impressions).
 */
val storyModule = module {
    single<StoryDataSource> { StoryRepository() }
    // factory gives every requester a new instance. As a single, impression counts would be
    // shared.
    factory { InterstitialAdManager() }
}
