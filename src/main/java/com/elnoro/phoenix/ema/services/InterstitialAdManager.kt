/*
 * Holds at most one interstitial ad and shows it after a set number of counted impressions.
 * loadInterstitial creates the ad and starts loading it only when ads are enabled and no ad is
 * held. countImpression reloads an ad that has not finished loading and shows it once the counter
 * reaches the threshold. reset drops the ad, so the next loadInterstitial builds a fresh one.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils

class InterstitialAdManager() {

    private var interstitialAd: PublisherInterstitialAd? = null
    private var impressionCount = 0

    fun loadInterstitial(ads: Ads?,
                         context: Context,
                         isTablet: Boolean,
                         sectionName: String,
                         adListener: AdListener) {

        if (ads?.enabled == true && interstitialAd == null) {
            interstitialAd = AdsUtils.interstitialAdFactory().invoke(context, ads, isTablet)
            interstitialAd?.loadAd(AdsUtils.adRequestBuilder(sectionName, "story").build())
            interstitialAd?.adListener = adListener
        }
    }

    fun countImpression(
            sectionName: String,
            thresholdCount: Int
    ) {
        // When interstitialAd is null, the safe call does nothing, so a reload only happens for an
        // existing ad that is not yet loaded.
        if (interstitialAd == null || interstitialAd?.isLoaded != true) {
            interstitialAd?.loadAd(AdsUtils.adRequestBuilder(sectionName, "story").build())
        }

        // Show the interstitial once the threshold is reached, then start counting again
        if (impressionCount >= thresholdCount) {
            AdsUtils.showInterstitial(interstitialAd)
            impressionCount = 0
        } else {
            // With a threshold of 3, the first three calls raise the count to 3 and the fourth
            // call shows the ad, which gives one show every threshold + 1 calls. A threshold of 0
            // shows the ad on every call.
            impressionCount++
        }
    }

    fun reset() {
        interstitialAd = null
    }
}
