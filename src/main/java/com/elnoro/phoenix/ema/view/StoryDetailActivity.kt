/*
 * Shows a swipeable pager of news stories with an adhesion ad along the bottom, and on phones
 * loads ads for that pager. Stories come either from the companion `stories` list, which the
 * caller fills before starting the activity, or from a load by id that arrives as a
 * `StoriesLoadedState`. Two LiveData streams drive the screen: the activity view model's story
 * states build content, load ads or exit, and the shared view model's state shows or hides the ad
 * container. Because `adsReady` and `adsPending` are shared, a request to show the container that
 * comes before `adsReady` is set waits until `showPendingAds` runs. On back, the caller gets the
 * index of the story the user ended on, unless the activity holds a single story.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.fade
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdVisibilityEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsLoadedState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsUnavailableState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.EmptyState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ErrorState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ExitState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.LoadingState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoriesLoadedState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailEvent
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.HashMap

/**
 * Acts as the host for the pager and story fragments through their action interfaces, and as a
 * click listener whose only action is going back.
 */
class StoryDetailActivity : AppCompatActivity(), StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions, StoryDetailFragment.StoryDetailFragmentActions, View.OnClickListener {

    override fun onClick(v: View?) = onBackPressed()

    private val storyDetailActivityViewModel by viewModel<StoryDetailActivityViewModel>()
    private val sharedStoryDetailViewModel by viewModel<SharedStoryDetailViewModel>()

    /**
     * Read once from the launch intent and false when absent; it decides whether back returns an
     * index and whether tablets hide the adhesion ad.
     */
    private val isSingleStory by lazy { intent.getBooleanExtra("is_single_story", false) }
    private val isOpenedFromSeriesList by lazy { intent.getBooleanExtra("is_opened_from_series_list", false) }

    /**
     * Pager position: it starts from the intent in setContent, each swipe updates it, and
     * onBackPressed returns it.
     */
    private var newsIndex = 0
    private var adView: PublisherAdView? = null
    /**
     * Set when the container is asked to show before an ad is ready; hideAds clears it, so a later
     * showPendingAds cannot reveal a container that was hidden since.
     */
    private var adsPending = false
    private var adsReady = false
    private var sectionTitle: String = String.empty()


    /**
     * If adsReady is still false, the container is not shown yet and the request is recorded for
     * showPendingAds to replay.
     */
    private fun showAdContainer() {
        if (adsReady) {
            findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer).visibility = View.VISIBLE
        } else {
            adsPending = true
        }
    }


    private fun showLoadingIndicator() {
        findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.VISIBLE
    }


    /**
     * Replaces the companion list with the single loaded story, so the pager built by setContent
     * holds just that item.
     */
    private fun showNewsItem(news:News) {
        stories = listOf(news)
        setContent()
    }

    private fun retryLoad() {
        sharedStoryDetailViewModel.showEmptyState()
    }

    /**
     * Marks ads ready and shows the container only if an earlier showAdContainer call was
     * deferred, then clears the deferral.
     */
    private fun showPendingAds() {
        adsReady = true
        if (adsPending) {
            showAdContainer()
            adsPending = false
        }
    }

    private fun handleAdVisibility(event: AdVisibilityEvent) {
        // A single story on a tablet never shows the adhesion ad
        if (event.shouldShow() && (!isTablet() || !isSingleStory)) {
            showAdContainer()
        } else {
            hideAds()
        }
    }

    /**
     * The first matching branch wins; a null value only logs, and any other event type matches no
     * branch and is ignored.
     */
    private fun handleStoryState(state: StoryDetailEvent?) {
        when {
            state == EmptyState -> retryLoad()
            state is  StoriesLoadedState -> showNewsItem(state.news)
            state is AdsLoadedState -> loadAds(state.ads)
            state is ExitState -> navigateToLaunch()
            state == null -> logError(TAG, "data should not be null")
        }
    }

    /**
     * AdVisibilityEvent is checked before the fixed states; values that match no branch do
     * nothing.
     */
    private fun handleDetailState(state: StoryDetailState?) {
        when {
            state is AdVisibilityEvent -> handleAdVisibility(state)
            state is AdsUnavailableState -> showAdContainer()
            state == ErrorState -> showPendingAds()
            state == LoadingState -> hideAds()
            state == null -> logError(TAG, "data should not be null")
        }

    }

    /**
     * Clearing adsPending stops a deferred show from reappearing once ads become ready.
     */
    private fun hideAds() {
        adsPending = false
        findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer).visibility = View.GONE
    }

    private fun fadeOutLoading() {
        val view: View = findViewById<FrameLayout>(R.id.loading_indicator)
        view.fade(250)
    }

    /**
     * The section title falls back to "" and the index to 0 when the extras are missing. Ad
     * requests and interstitial counts made before this runs use the empty initial title.
     */
    private fun setContent() {
        fadeOutLoading()
        sectionTitle = intent.getStringExtra("section_title_key") ?: ""
        newsIndex = intent.getIntExtra("news_index_key", 0)
        intent.getBooleanExtra("open_from_deeplink_key", false)
        showStoryDetailFragment(sectionTitle, stories, newsIndex, isSingleStory)
        storyDetailActivityViewModel.showContent()
    }

    /**
     * Nothing is built unless `enabled` is true, so null ads or a null flag skip it; the tablet or
     * phone unit id is chosen by isTablet, and the listener is attached before loadAd.
     */
    private fun showAds(ads: Ads?) {
        if (ads?.enabled == true) {
            adView = AdsUtils.createAdView(this, ads.admob?.tablet?.adUnitId, ads.admob?.phone?.adUnitId, isTablet())
            adView?.adListener = adListener
            val publisherAdRequest = AdsUtils.adRequestBuilder(sectionTitle, "story").build()
            adView?.loadAd(publisherAdRequest)
            val adContainer = findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
            adContainer.addView(adView)
        }

    }

    /**
     * On tablets neither the adhesion ad nor the interstitial is loaded.
     */
    private fun loadAds(ads: Ads?) {
        if (!isTablet()) {
            LogEntriesService.logToConsole("StoryDetailActivity","Loading ads")
            showAds(ads)
            sharedStoryDetailViewModel.loadInterstitialAd(ads, sectionTitle)
        }
    }

    /**
     * The new-task and clear-task flags make the launch activity the root of a fresh task,
     * removing this activity and the rest of its stack.
     */
    private fun navigateToLaunch() {
        finish()
        val intent = Intent(this, LaunchActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

    }

    private fun countInterstitialImpression() {
        sharedStoryDetailViewModel.countInterstitialImpression(sectionTitle)
    }

    /**
     * Using replace rather than add means a second setContent call swaps the pager instead of
     * stacking one on top; the section title also serves as the fragment tag.
     */
    private fun showStoryDetailFragment(secTitle: String?, storyList: List<Any>, newsIndex: Int, singleStory: Boolean) {
        val storyDetailFragment = StoryDetailViewPagerFragment.getInstance(secTitle.toString(), storyList, newsIndex, true, singleStory)
        supportFragmentManager.beginTransaction().replace(R.id.storyDetailFragmentContainer, storyDetailFragment, secTitle.toString()).commit()

    }

    /**
     * Only share results are handled; when the returned intent names a component, the share is
     * tracked and that intent is then started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HomeActivity.SHARE_REQUEST_CODE) {
            val componentName = data?.component
            if (componentName != null && !TextUtils.isEmpty(componentName.flattenToShortString())) {
                val packageName = componentName.packageName
                val currentSectionTitle = data?.extras?.getString("currentSectionTitle") ?: ""
                val storyTitle = data?.extras?.getString("storyTitle") ?: ""
                val events = data?.extras?.getSerializable("params") as HashMap<String, String>
                // Example: a title equal to the default section name is tracked as Home; any other
                // title, "" included, is tracked as Section.
                val pageLevel: OmnitureService.PageLevel = if (currentSectionTitle == PhoenixApplication.defaultSectionName) OmnitureService.PageLevel.Home else OmnitureService.PageLevel.Section
                val pageName = OmniturePageNames.normalizeSectionName(currentSectionTitle)
                storyDetailActivityViewModel.trackBackToSection(pageName, storyTitle, pageLevel, packageName, events)
                startActivity(data)
            }
        }
    }

    /**
     * Keeping newsIndex current lets onBackPressed report the story the user ended on. Each swipe
     * also counts toward the next interstitial ad.
     */
    override fun swipeToSelectStory(position: Int) {
        newsIndex = position
        countInterstitialImpression()
    }

    /**
     * The result is set before super so it is in place when the activity finishes.
     */
    override fun onBackPressed() {
        if (!isSingleStory) {
            val returnIntent = Intent()
            returnIntent.putExtra("news_index_key", newsIndex)
            setResult(Activity.RESULT_OK, returnIntent)
        }
        super.onBackPressed()
    }

    /**
     * There are three start paths: a news id in the intent shows the loader and loads by id, an
     * empty companion list finishes at once with result code 3, and otherwise the content is shown
     * from the list. When the feature is disabled, none of these runs, but the observers and start
     * still do.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_detail)


        if (isTablet() && isSingleStory) hideAds()

        if (!AndroidCommons.isFeatureDisabled()) {
            if (intent.getStringExtra("load_news_id_key") != null) {
                showLoadingIndicator()
                val newsIdToLoad = intent.getStringExtra("load_news_id_key")
                val sectionTitle = intent.getStringExtra("section_title_key")
                storyDetailActivityViewModel.loadStoryById(newsIdToLoad, sectionTitle, isOpenedFromSeriesList)
            } else if (stories.isEmpty()) {
                setResult(3)
                finish()

            } else setContent()
        }

        // Both observers are bound to this activity's lifecycle, so values are delivered only
        // while it is at least started and stop after destroy.
        storyDetailActivityViewModel.storyStates().observe(this, Observer{
            handleStoryState(it)
        })

        sharedStoryDetailViewModel.state.observe(this, Observer{
            handleDetailState( it)
        })

        // Called after both observers are registered.
        storyDetailActivityViewModel.start()
    }

    /**
     * Forwards the ad view's load, failure and open callbacks to the shared view model.
     */
    private val adListener = object : AdListener() {
        override fun onAdLoaded() {
            sharedStoryDetailViewModel.showBackState()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            sharedStoryDetailViewModel.showRefreshState()
        }

        override fun onAdOpened() {
            sharedStoryDetailViewModel.engageAdViewed()
        }
    }

    /**
     * Left empty, so the fragment's resize request has no effect here.
     */
    override fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment) {}

    /**
     * The ad view is destroyed before super so it is released while the activity is still alive.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * A landscape video hides the toolbar and the ad container. Leaving it shows the container once
     * an ad is ready, except for a single story on a tablet.
     */
    override fun onFullScreenRotation(isLandscapeVideo: Boolean) {
        findViewById<Toolbar>(R.id.storyDetailActivityToolbar).visibility = if (isLandscapeVideo ) View.GONE else View.VISIBLE
        findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer).visibility = if ( !isLandscapeVideo && adsReady && (!isTablet() || !isSingleStory) ) View.VISIBLE else  View.GONE
    }

    /**
     * The ad view is paused before super and resumed after it in onResume, which mirrors the order
     * of the lifecycle.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
        storyDetailActivityViewModel.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        storyDetailActivityViewModel.resume()
    }

    companion object {
        // Stories handed over by the caller before this activity is started
        var stories : List<Any> = emptyList()
        /**
         * Readable from anywhere, but these can be set only inside this class.
         */
        var lastSectionTitle: String? = null
            private set
        var lastStoryTitle: String? = null
            private set
        var lastPageKey: String? = null
            private set
    }
}
