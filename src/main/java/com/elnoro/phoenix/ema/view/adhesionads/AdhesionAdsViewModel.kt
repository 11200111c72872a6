package com.elnoro.phoenix.ema.view.adhesionads

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.common.rx.scheduler.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getTag
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.koin.core.KoinComponent

class AdhesionAdsViewModel(application: Application, private val sectionService: ConfigService) : AndroidViewModel(application), KoinComponent {
    val stateLiveData = MutableLiveData<AdhesionAdsState>()
    private val disposables = CompositeDisposable()
    private var ads: Ads? = null
    private var sectionName: String? = null

    init {
        // Config is requested on creation, so the state may arrive before any section name is set.
        loadAdConfig()
    }

    fun loadAdConfig() {
        disposables.b(sectionService.ads
                .V(SchedulerProvider.ui())
                .subscribe(
                        Consumer { ads: Ads ->onAdsLoaded(ads) },
                        Consumer { error -> LogEntriesService.instance.logError(getTag(this), "Failed to Get Network.", "Error loading Adhesion or Interstitial Ad: $error")}
                ))
    }

    /**
     * Stores the config so later section changes can re-emit; anything other than enabled == true,
     * including null, hides the ad.
     */
    fun onAdsLoaded(ads: Ads?){

        if(null != ads){
            this.ads = ads
            if (ads.enabled == true) {
                // sectionName may still be null here, in which case the fragment shows the view
                // without loading.
                stateLiveData.n(ShowAdhesionAd(ads, sectionName))
            } else {
                stateLiveData.n(HideAdhesionAd)
            }
        } else {
            LogEntriesService.instance.logError(getTag(this), "Failed to Get Network.", "Error loading Ad: Data Came Back Null")
        }
    }

    fun updateSectionName(currentSectionName: String) {
        sectionName = currentSectionName
        // Before config arrives only the name is saved; onAdsLoaded then emits it. This always
        // emits Show, even when ads are disabled.
        ads?.let { _ads -> stateLiveData.n(ShowAdhesionAd(_ads, currentSectionName)) }
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the config subscription so callbacks cannot post after the view model is gone.
        disposables.dispose()
    }
}
