/*
 * Shows a banner ad inside the fragment's LinearLayout root, driven by states from
 * AdhesionAdsViewModel. ShowAdhesionAd creates the ad view on first use, attaches it to the
 * current root and loads a request for the section, while HideAdhesionAd empties the root. The
 * host passes section changes in through setCurrentSectionName, and the view model turns them into
 * new states. The ad view lives until onDestroy and follows the fragment's pause and resume.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import kotlinx.android.synthetic.main.adhesion_ads_fragment.*
import org.koin.android.viewmodel.ext.android.viewModel

class AdhesionAdsFragment : Fragment() {
    private val viewModel by viewModel<AdhesionAdsViewModel>()
    interface AdhesionAdsHost
    private var adView: PublisherAdView? = null

    /**
     * Each time the user opens the ad, it is reported to Apptentive.
     */
    private val adListener = object : AdListener() {

        override fun onAdOpened() {
            Apptentive.engage(context, "view_ad")
        }
    }

    private fun handleState(state: AdhesionAdsState?) {
        when(state) {
            is ShowAdhesionAd -> showAd(state)
            is HideAdhesionAd -> hideAd()
            // A null state is only logged, and whatever is shown stays in place.
            null -> logError(TAG, "data should not be null")
        }
    }

    private fun hideAd() {
        // The fragment's root view is the ad container itself
        (view as LinearLayout).removeAllViews()
    }

    private fun loadAdForSection(sectionName: String) {
        // The request is built from the section name plus the fixed "sectfront" value.
        adView?.loadAd(AdsUtils.adRequestBuilder(sectionName, "sectfront").build())
        // Slide the container in only while the application flag allows it, then clear the flag
        if (PhoenixApplication.shouldAnimateAdhesionAd) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
            homeAdhesionAdsContainer?.startAnimation(animation)
            // Once cleared, later loads such as section changes do not animate again until
            // something sets the flag to true.
            PhoenixApplication.shouldAnimateAdhesionAd = false
        }
    }

    private fun showAd(ad: ShowAdhesionAd) {
        if (adView == null) {
            // The ad view is built once from the tablet or phone unit ID in the config, and later
            // shows reuse it, so the listener is attached only here.
            adView = AdsUtils.createAdView(context, ad.ads.admob?.tablet?.adUnitId, ad.ads.admob?.phone?.adUnitId, isTablet())
            adView?.adListener = adListener
        }
        (view as LinearLayout).removeAllViews()
        // A view recreated since the last show still holds the ad view in its old layout.
        (adView?.parent as? ViewGroup)?.removeView(adView)
        (view as LinearLayout).addView(adView)

        // With no section name yet, the view is attached but nothing loads; a later
        // updateSectionName emits a state that loads it.
        ad.sectionName?.let {
            loadAdForSection(it)
        }
    }

    companion object

    fun setCurrentSectionName(currentSectionName: String) {
        // The name goes through the view model, so it is kept even when it arrives before the ad
        // config.
        viewModel.updateSectionName(currentSectionName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding to viewLifecycleOwner ends the observer with each view, and LiveData redelivers
        // the latest state to the recreated view.
        viewModel.stateLiveData.observe(viewLifecycleOwner, object : Observer<AdhesionAdsState> {
            override fun onChanged(state: AdhesionAdsState?) {
                handleState(state)
            }
        })


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context as? AdhesionAdsHost

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adhesion_ads_fragment, container, false)
    }

    override fun onDestroy() {
        // The ad view survives onDestroyView and is released only here, when the fragment itself
        // ends.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
