/*
 * Loads the ad config from ConfigService when it is created and publishes Show or Hide states
 * through stateLiveData. The latest config and section name are both cached, so whichever arrives
 * second is combined with the first. Subscriptions are disposed when the view model is cleared.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TAG
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.koin.core.KoinComponent

class AdhesionAdsViewModel(application: Application, private val sectionService: ConfigService) : AndroidViewModel(application), KoinComponent {
    val stateLiveData = MutableLiveData<AdhesionAdsState>()
    private val disposables = CompositeDisposable()
    private var ads: Ads? = null
    private var sectionName: String? = null

    init {
        loadAdConfig()
    }

    fun loadAdConfig() {
        // Each config emission goes to onAdsLoaded on the UI thread. Errors are only logged, so
        // the fragment keeps its current state.
        disposables.add(sectionService.ads
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                        Consumer { ads: Ads ->onAdsLoaded(ads) },
                        Consumer { error -> LogEntriesService.logError(TAG, "Failed to Get Network.", "Error loading Adhesion or Interstitial Ad: $error")}
                ))
    }

    /**
     * setValue must run on the main thread, which observeOn supplies. Ads show only when enabled
     * is exactly true, while false or null hides them. A null config is logged, and the cached
     * config and state are left as they were.
     */
    fun onAdsLoaded(ads: Ads?){

        if(null != ads){
            this.ads = ads
            if (ads.enabled == true) {
                stateLiveData.setValue(ShowAdhesionAd(ads, sectionName))
            } else {
                stateLiveData.setValue(HideAdhesionAd)
            }
        } else {
            LogEntriesService.logError(TAG, "Failed to Get Network.", "Error loading Ad: Data Came Back Null")
        }
    }

    fun updateSectionName(currentSectionName: String) {
        sectionName = currentSectionName
        // Before config arrives only the name is saved; onAdsLoaded then emits it. Disabled ads
        // stay hidden.
        ads?.takeIf { it.enabled == true }?.let { enabledAds -> stateLiveData.setValue(ShowAdhesionAd(enabledAds, currentSectionName)) }
    }

    override fun onCleared() {
        // Disposing stops the config stream from calling into a cleared view model.
        super.onCleared()
        disposables.dispose()
    }
}
