package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import io.reactivex.Flowable

/**
 * Shared base of the section front view models: the server config, the ads settings and the
 * market's timezone.
 */
abstract class BaseSectionViewModel<S : SectionViewState>(
        application: Application,
        val configService: ConfigService
) : BaseViewModel(application) {

    /**
     * lazy defers reading the config to the first getMarketTimezone call; None becomes a null
     * value, and later config changes are not picked up.
     */
    private val marketTimezone: MutableLiveData<MarketTimezone?> by lazy {
        // The LiveData starts with its value set, so an observer gets it at once, null included.
        MutableLiveData<MarketTimezone?>(configService.marketTimezone.orNull())
    }

    /**
     * The ads settings, delivered on the main thread like the news, so the ad views of a section
     * list are built there.
     */
    fun loadAds(): Flowable<Ads> = configService.ads.observeOn(SchedulerProvider.ui())

    abstract fun getScreenState(): ScreenState

    /**
     * The market's timezone from the stored server config, read once.
     */
    fun getMarketTimezone(): LiveData<MarketTimezone?> = marketTimezone
}
