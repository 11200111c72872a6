/*
 * Keeps one publisher ad view per section name and slot index, and creates and loads it only the
 * first time loadAd sees that pair. adViews maps each section name to its index-to-view map. A
 * null value marks a slot whose load failed. Because containsKey still finds that key, the slot is
 * not retried until clearSection empties the section. Each view gets its own listener: it applies
 * layout params once the ad loads, nulls the slot on failure and reports opens to Apptentive.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.util.SparseArray
import android.widget.RelativeLayout
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.Correlator
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils

class AdViewManager {

    var adViews = HashMap<String, HashMap<Int, PublisherAdView?>>()
        private set
    private fun createAdListener(context: Context,
                                 adView: PublisherAdView,
                                 sectionName: String,
                                 index: Int): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                val layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )

                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                // The top and bottom margins fall back to 0 when resources are null, so the layout
                // still applies.
                layoutParams.topMargin = context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt() ?: 0
                layoutParams.bottomMargin = context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt() ?: 0

                adView.layoutParams = layoutParams
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // The key stays in the map with a null value, so loadAd skips this index from then
                // on.
                adViews[sectionName]?.put(index, null)
            }

            override fun onAdOpened() {
                Apptentive.engage(context, "view_ad")
            }
        }
    }

    fun clearSection(currentSectionName: String) {
        adViews[currentSectionName]?.clear()
    }

    private fun ensureSection(sectionName: String) {
        if (adViews[sectionName] == null) {
            adViews[sectionName] = HashMap()
        }
    }

    fun loadAd(
            currentSectionName: String,
            index: Int,
            context: Context,
            ads: Ads?,
            isTablet: Boolean,
            sparseArray: SparseArray<String>? = null,
            sparseArrayCorrelator: Correlator? = null
    ) {
        ensureSection(currentSectionName)

        val sectionList = adViews[currentSectionName]
        // This check lets repeated calls for the same index do nothing, even when the earlier load
        // failed.
        if (sectionList != null && !sectionList.containsKey(index)) {
            val adView = AdsUtils.createAdView(
                    context,
                    ads?.admob?.tablet?.adUnitId,
                    ads?.admob?.phone?.adUnitId,
                    isTablet
            )
            val adRequest = AdsUtils.adRequestBuilder(currentSectionName, "sectfront").build()

            val request: PublisherAdRequest
            // With a sparseArray, the "pkg" targeting value comes from the entry one past the
            // slot. For example, index 0 reads key 1. Otherwise the plain request built above is
            // used.
            request = sparseArray?.let {
                AdsUtils.adRequestBuilder(currentSectionName, "sectfront")
                        .addCustomTargeting("pkg", sparseArray[index + 1]).build()
            } ?: adRequest

            // Views that are given the same Correlator share it across their requests.
            adView.correlator = sparseArrayCorrelator
            adView.adListener = createAdListener(context, adView, currentSectionName, index)
            adView.loadAd(request)
            sectionList[index] = adView
        }
    }
}
