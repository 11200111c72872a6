package com.elnoro.phoenix.ema.gallery

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.p
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.elnoro.phoenix.ema.ui.BaseViewModel
import com.elnoro.phoenix.ema.core.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.PageLevel
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.emptyString
import com.elnoro.phoenix.ema.util.common.getTag
import com.elnoro.phoenix.ema.util.common.isTabletInViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import io.reactivex.disposables.Disposable

class GalleryViewModel(
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val interstitialAdsService: InterstitialAdManager,
    application: Application
) : BaseViewModel(application) {

    /**
     * Set in setLeadItems; reading it earlier throws, so trackPhotoTap and shareLeadItem need
     * setLeadItems to run first.
     */
    lateinit var leadItemsWithThumbnail: List<LeadItem>

    /**
     * Also lateinit: tracking and sharing read it, so setLeadItems must run before either.
     */
    private lateinit var currentNewsTitle: String
    private var currentSectionName: String = String.emptyString()
    private var currentNewsId: String = String.emptyString()
    private var currentNewsByLine: String = String.emptyString()
    private var currentNewsUrl: String = String.emptyString()
    /**
     * Stays null until the ads stream delivers a non-null value; while null, onPhotoViewed counts
     * no impressions.
     */
    private var ads: Ads? = null
    private var disposable: Disposable? = null

    private val stateLiveData = p<ViewEvent>()
    val state: LiveData<ViewEvent> get() = stateLiveData

    private val adListener = object : AdListener() {
        override fun onAdOpened() {
            // Records an Apptentive event each time an interstitial ad is opened.
            Apptentive.engage(getApplication(), "view_ad")
        }
    }

    private fun loadAdhesionAd(data: Ads?) {
        if (data != null) {
            ads = data
            interstitialAdsService.loadInterstitial(data, getApplication(), isTabletInViewModel, currentSectionName, adListener)
        } else {
            LogEntriesService.logError(getTag(), "Failed to Get Network.",
                "Error loading Adhesion Ad: Data Came Back Null")
        }
    }

    private fun trackPhotoTap(position: Int, isPhotoView: Boolean) {
        val articlePubDate = leadItemsWithThumbnail[position].publishedDate

        // On tablets the story id comes from the pager fragment, otherwise from the detail
        // activity; a missing id is sent as an empty string.
        val idAppStoryId = if (isTabletInViewModel) StoryDetailViewPagerFragment.currentNewsId ?: "" else StoryDetailActivity.currentNewsId ?: ""

        val contextData = hashMapOf(
            "appnav" to "Photo Tap",
            "appstoryid" to idAppStoryId,
            "apppubdate" to TimeUtils.formatDate(articlePubDate),
            "stateName" to "story",
            "appcontentsource" to currentNewsByLine,
            "appurl" to currentNewsUrl
        )

        // False means a swipe to another photo and sends one action; true means the gallery
        // opening and also sends a page state.
        if (!isPhotoView) {
            omnitureService.trackAction(pageLevel = PageLevel.Gallery,
                action = "appphotoview", actionName = "Photo View", contextData = contextData)
        } else {
            omnitureService.trackAction(
                OmniturePageNames.forSection((HomeActivity.currentFragment as BaseSectionFragment?)?.state?.sectionName ?: ""), currentNewsTitle,
                PageLevel.Gallery, "appphotoview", "Photo View", contextData)

            omnitureService.trackState("story", getApplication(), pageTitle = currentNewsTitle,
                pageLevel = PageLevel.Gallery, contextData = contextData)
        }
    }

    private fun subscribeToAds() {
        // Each call replaces the stored subscription without disposing the earlier one, so only
        // the latest is disposed in onCleared.
        disposable = sectionService.adsObservable().V(SchedulerProvider.io())
            .subscribe({ loadAdhesionAd(it) }) {
                LogEntriesService.logError(getTag(), "Failed to Get Network.",
                    "Error loading Adhesion or Interstitial Ad: " + it.message)
            }
    }

    private fun prepareShareText(leadItem: LeadItem) {
        val thumbnail = leadItem.thumbnail

        val params = hashMapOf(
            "appstoryid" to currentNewsId,
            "appcontentsource" to currentNewsByLine
        )

        // The thumbnail is placed after the title so the shared text contains the image link.
        stateLiveData.n(
            OpenShareEvent(
                "$currentNewsTitle\n\n$thumbnail",
                currentSectionName,
                currentNewsTitle,
                params
            )
        )
    }

    private fun trackImageEngagement(isSinglePhoto: Boolean) {
        if (isSinglePhoto) {
            Apptentive.engage(getApplication(), "expand_image")
        } else {
            Apptentive.engage(getApplication(), "view_gallery_page")
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun setLeadItems(
        leadItems: List<LeadItem>,
        currentNewsTitle: String,
        currentSectionName: String,
        currentNewsId: String,
        currentNewsByLine: String,
        currentNewsUrl: String
    ) {
        // Blank thumbnails are dropped, so positions given to onPhotoViewed and shareLeadItem
        // index this filtered list, not the input.
        this.leadItemsWithThumbnail = leadItems.filter { it.thumbnail.isBlank().not() }
        this.currentNewsTitle = currentNewsTitle
        this.currentSectionName = currentSectionName
        this.currentNewsId = currentNewsId
        this.currentNewsByLine = currentNewsByLine
        this.currentNewsUrl = currentNewsUrl
        // Tracking and the state update follow the field assignments because they read those
        // fields.
        subscribeToAds()
        // Position 0 of the filtered list; if every thumbnail is blank the list is empty and this
        // throws.
        trackPhotoTap(0, true)
        // Uses the unfiltered count, so a story with one photo counts as a single image even if
        // that photo has no thumbnail.
        trackImageEngagement(leadItems.size == 1)

        stateLiveData.n(PhotoViewState(leadItemsWithThumbnail))
    }

    fun stopAds() {
        interstitialAdsService.reset()
    }

    fun onPhotoViewed(position: Int) {
        trackPhotoTap(position, false)

        if (ads?.enabled == true) {
            // Counts an impression for each photo viewed, only while the delivered ads config is
            // enabled.
            interstitialAdsService.countImpression(currentSectionName, 10)
        }
    }

    fun shareStory(data: Intent, currentSectionTitle: String, storyTitle: String, appName: String, params: HashMap<String, String>) {
        omnitureService.trackAction(OmniturePageNames.forSection(currentSectionTitle), storyTitle, PageLevel.Gallery, "appshare", AndroidCommons.formatAppName(appName), params)
        stateLiveData.n(OpenShareConfirmationEvent(data))
    }

    fun shareLeadItem(position: Int) {
        prepareShareText(leadItemsWithThumbnail[position])
    }
}
