package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * Builds the Ad Manager banner views, requests and interstitials of the app. The ad unit comes
 * from the served ads configuration: its tablet unit on tablets, its phone unit otherwise.
 */
object AdsUtils {

    /**
     * A banner view for the device's ad unit; a missing unit id leaves the view without one.
     */
    fun createAdView(context: Context?, tabletAdUnitId: String?, phoneAdUnitId: String?, isTablet: Boolean): PublisherAdView {
        val adView = PublisherAdView(context)
        // A null unit id for the device is skipped rather than assigned, so the view then has no
        // unit id.
        val adUnitId = if (isTablet) tabletAdUnitId else phoneAdUnitId
        adUnitId?.let { adView.adUnitId = it }
        if (isTablet) {
            // Tablets accept a leaderboard or a medium rectangle. Phones accept a standard banner
            // or a medium rectangle. The served ad picks one of the two sizes.
            adView.setAdSizes(AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE)
        } else {
            adView.setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE)
        }
        return adView
    }

    /**
     * A request targeted at the section ("sect") and the page type ("pl", e.g. "story" or
     * "sectfront").
     */
    fun adRequestBuilder(sectionName: String, pageType: String): PublisherAdRequest.Builder =
        PublisherAdRequest.Builder()
            .addCustomTargeting("sect", sectionName)
            .addCustomTargeting("pl", pageType)

    /**
     * Creates interstitials for the device's ad unit of an ads configuration.
     */
    fun interstitialAdFactory(): (Context, Ads, Boolean) -> PublisherInterstitialAd = { context, ads, isTablet ->
        PublisherInterstitialAd(context).apply {
            // A missing admob block, device entry or unit id each leave the interstitial without a
            // unit id.
            val adUnitId = if (isTablet) ads.admob?.tablet?.adUnitId else ads.admob?.phone?.adUnitId
            adUnitId?.let { this.adUnitId = it }
        }
    }

    /**
     * Shows the interstitial if one has loaded.
     */
    fun showInterstitial(interstitialAd: PublisherInterstitialAd?) {
        // A null interstitial, or one still loading, is skipped. The show is not retried once it
        // loads.
        if (interstitialAd?.isLoaded == true) {
            interstitialAd.show()
        }
    }
}
