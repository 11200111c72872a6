/*
 * Backs a photo gallery screen. setLeadItems stores the story's context and the filtered photos,
 * starts the ads subscription, sends the opening analytics and publishes PhotoViewState through
 * state. After that, the view reports page changes to onPhotoViewed, which tracks the photo and
 * counts an interstitial impression once enabled ads have arrived. Share requests go through
 * shareLeadItem and shareStory, which emit OpenShareEvent and OpenShareConfirmationEvent. The ad
 * config arrives asynchronously on the UI thread, and setLeadItems must run before any other
 * public call because the photo list and title are lateinit.
 */
package com.elnoro.phoenix.ema.gallery

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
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
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.view.HomeActivity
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
     * Holds only the items whose thumbnail is not blank. Every position passed to onPhotoViewed
     * and shareLeadItem indexes this filtered list, so it must be from 0 until its size.
     */
    lateinit var leadItemsWithThumbnail: List<LeadItem>

    /**
     * Set only by setLeadItems, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var currentNewsTitle: String
    private var currentSectionName: String = String.empty()
    private var currentNewsId: String = String.empty()
    private var currentNewsByLine: String = String.empty()
    private var currentNewsUrl: String = String.empty()
    /**
     * Stays null until the ads stream delivers a non-null value, so no impression is counted
     * before then.
     */
    private var ads: Ads? = null
    /**
     * Keeps the ads subscription so that onCleared can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * Events are posted with setValue, so callers must be on the main thread, and a new observer
     * receives only the latest event.
     */
    private val stateLiveData = MutableLiveData<ViewEvent>()
    val state: LiveData<ViewEvent> get() = stateLiveData

    /**
     * Passed to each interstitial load, it records an Apptentive view_ad event whenever an ad is
     * opened.
     */
    private val adListener = object : AdListener() {
        override fun onAdOpened() {
            Apptentive.engage(getApplication(), "view_ad")
        }
    }

    /**
     * Remembers the config for onPhotoViewed and loads an interstitial for the current section. A
     * null config only logs an error and leaves any earlier ads value in place.
     */
    private fun loadInterstitialAd(data: Ads?) {
        if (data != null) {
            ads = data
            interstitialAdsService.loadInterstitial(data, getApplication(), isTablet(), currentSectionName, adListener)
        } else {
            LogEntriesService.logError(TAG, "Failed to Get Network.",
                "Error loading Adhesion Ad: Data Came Back Null")
        }
    }

    /**
     * Builds the analytics context for the photo at this position in the filtered list. With
     * isPhotoView false it sends one Gallery-level photo view action. With true it also resolves
     * the section name from the current home fragment, using an empty name if there is none, and
     * sends both an action and a story state.
     */
    private fun trackPhotoTap(position: Int, isPhotoView: Boolean) {
        val articlePubDate = leadItemsWithThumbnail[position].publishedDate

        // The story id comes from the story pager; a missing id is sent as an empty string.
        val appStoryId = StoryDetailViewPagerFragment.currentNewsId ?: ""

        val contextData = hashMapOf(
            "appnav" to "Photo Tap",
            "appstoryid" to appStoryId,
            "apppubdate" to TimeUtils.formatDate(articlePubDate),
            "stateName" to "story",
            "appcontentsource" to currentNewsByLine,
            "appurl" to currentNewsUrl
        )

        if (!isPhotoView) {
            omnitureService.trackAction(appPageLevel = PageLevel.Gallery,
                actionName = "appphotoview", userAction = "Photo View", params = contextData)
        } else {
            omnitureService.trackAction(
                OmniturePageNames.normalizeSectionName((HomeActivity.currentFragment as BaseSectionFragment?)?.getState()?.name() ?: ""), currentNewsTitle,
                PageLevel.Gallery, "appphotoview", "Photo View", contextData)

            omnitureService.trackState("story", getApplication(), appPageName = currentNewsTitle,
                appPageLevel = PageLevel.Gallery, params = contextData)
        }
    }

    /**
     * Fetches the config on the io scheduler and handles it on the UI thread, where
     * loadInterstitialAd reads the section name stored by setLeadItems.
     */
    private fun subscribeToAds() {
        disposable = sectionService.ads.subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
            .subscribe({ loadInterstitialAd(it) }) {
                LogEntriesService.logError(TAG, "Failed to Get Network.",
                    "Error loading Adhesion or Interstitial Ad: " + it.message)
            }
    }

    /**
     * Content is the title, a blank line, then the thumbnail. For example, the title Storm gives
     * Storm, an empty line, and then the thumbnail value.
     */
    private fun prepareShareText(leadItem: LeadItem) {
        val thumbnail = leadItem.thumbnail

        val params = hashMapOf(
            "appstoryid" to currentNewsId,
            "appcontentsource" to currentNewsByLine
        )

        stateLiveData.setValue(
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
        // Filtering comes first so that the tracked first photo and the published state both use
        // only items that have a thumbnail.
        this.leadItemsWithThumbnail = leadItems.filter { it.thumbnail.isBlank().not() }
        this.currentNewsTitle = currentNewsTitle
        this.currentSectionName = currentSectionName
        this.currentNewsId = currentNewsId
        this.currentNewsByLine = currentNewsByLine
        this.currentNewsUrl = currentNewsUrl
        // Runs after the fields are set because the ad load reads currentSectionName.
        subscribeToAds()
        // Position 0 of the filtered list; if every thumbnail is blank there is no photo to track.
        if (leadItemsWithThumbnail.isNotEmpty()) trackPhotoTap(0, true)
        // Uses the unfiltered size, so a single item with a blank thumbnail still counts as a
        // single photo.
        trackImageEngagement(leadItems.size == 1)

        // Published last, after the ads and analytics have been started.
        stateLiveData.setValue(PhotoViewState(leadItemsWithThumbnail))
    }

    /**
     * Resets only the interstitial manager, while the ads subscription lasts until onCleared.
     */
    fun stopAds() {
        interstitialAdsService.reset()
    }

    /**
     * Called for each page viewed. Counting needs ads to have arrived with enabled true, so a null
     * ads value, or enabled set to false or null, skips it.
     */
    fun onPhotoViewed(position: Int) {
        trackPhotoTap(position, false)

        if (ads?.enabled == true) {
            interstitialAdsService.countImpression(currentSectionName, 10)
        }
    }

    /**
     * Tracks the share under the normalized section name with a label derived from the chosen app,
     * then asks the view to confirm with the given intent.
     */
    fun shareStory(data: Intent, currentSectionTitle: String, storyTitle: String, appName: String, params: HashMap<String, String>) {
        omnitureService.trackAction(OmniturePageNames.normalizeSectionName(currentSectionTitle), storyTitle, PageLevel.Gallery, "appshare", AndroidCommons.getShareLabel(appName), params)
        stateLiveData.setValue(OpenShareConfirmationEvent(data))
    }

    /**
     * A position outside the filtered list throws IndexOutOfBoundsException.
     */
    fun shareLeadItem(position: Int) {
        prepareShareText(leadItemsWithThumbnail[position])
    }
}
