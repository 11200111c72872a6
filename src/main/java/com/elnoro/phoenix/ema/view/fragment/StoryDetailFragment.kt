/*
 * Shows one news story as a page: it reads the story from its arguments, inflates a media or
 * standard layout once and reuses it, binds the header fields, sizes the lead asset area and fades
 * or moves icons as the app bar collapses. Two view models feed it. The fragment-scoped
 * StoryDetailViewModel sends view data (content ready, gallery, page finished) to handleViewData.
 * The activity-scoped SharedStoryDetailViewModel sends paywall and ad states to
 * handleStoryDetailsViewData, which swaps a stop panel child fragment in stop_paywall_container.
 * The host activity must implement StoryDetailFragmentActions, and a sectionListPositionIndex of 0
 * routes page views and media opening through the shared view model.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import arrow.core.toOption
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.analytics.toNewsAnalyticsPayload
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.toTitleCase
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.ui.NewsVideoChecks
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebChromeClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.view.MainStageAreaView
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.advertisement.AdvertisementFragment
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.paywall.SubscriberOnlyPaywallFragment
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdVisibilityEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsUnavailableState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ContentPageFinished
import com.elnoro.phoenix.ema.viewmodel.storyDetail.GalleryData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NewsContentData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SignInRequiredState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements OnOffsetChangedListener so that, on the page at index 0, the first app bar movement
 * can be reported as a page view (see onOffsetChanged).
 */
class StoryDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Callbacks the host activity must provide. onAttach casts the context to this type, so a host
     * that does not implement it fails with a ClassCastException when the fragment attaches.
     */
    interface StoryDetailFragmentActions {
        fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment)

        /**
         * Receives true only when a video goes fullscreen while the device is in landscape, or
         * when a phone rotates to landscape during fullscreen video.
         */
        fun onFullScreenRotation(isLandscapeVideo: Boolean)
    }

    /**
     * Koin scopes this view model to the fragment, so each story page has its own instance and its
     * own view data stream.
     */
    private val storyDetailViewModel: StoryDetailViewModel by viewModel()
    /**
     * Koin scopes this view model to the activity, so every story page observes the same state and
     * must filter events by news id.
     */
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()

    /**
     * Set in onAttach from the host context. Stays null only if the host is null.
     */
    private var actions: StoryDetailFragmentActions? = null
    /**
     * Set from the CURRENT_STORY_KEY argument in onCreate, and again in getArgs. Most methods skip
     * their work through ?. when it is null.
     */
    var currentNews: News? = null
        private set
    /**
     * One-way latch, so onPageViewed is reported at most once per fragment instance.
     */
    private var isMetered = false
    /**
     * Computed in onCreate before the view exists. It selects the media layout, shows the play
     * icon and sends lead asset taps to the video player.
     */
    private var isStandardStoryWithVideo = false
    /**
     * The index passed to getInstance, read only in getArgs. While it is 0, tapping video or
     * gallery goes through sharedStoryDetailViewModel.onDeliberateAction instead of opening
     * directly.
     */
    private var sectionListPositionIndex = 0
    var sectionTitle: String = String.empty()
        private set
    /**
     * An empty value hides the next-story footer in setUpNextStoryFooter.
     */
    private var nextStoryTitle: String = String.empty()
    /**
     * Created only on phones in showNewsContent. On tablets it stays null, and allowBackPressed
     * then always returns true.
     */
    private var videoEnabledWebChromeClient: VideoEnabledWebChromeClient? = null
    /**
     * Inflated on the first onCreateView and returned on every later call. It lives until
     * onDestroy, which destroys its web view.
     */
    private var viewSaved: View? = null
    /**
     * Doubles the scroll percentage used for fading. With this, icons reach full transparency when
     * the app bar is half collapsed.
     */
    private val alphaMultiplier = 2
    /**
     * Divides the scroll percentage used for vertical movement. At full collapse a view has moved
     * 1/1.8 of the way toward y = 0.
     */
    private val movementMultiplier = 1.8f
    /**
     * Used with aspectRatioMultiplier so the lead area height is width / 3 * 2, which gives a 3:2
     * frame.
     */
    private val aspectRatioDivider = 3
    private val aspectRatioMultiplier = 2
    /**
     * Mirrors the visibility of the activity's adhesion ad container into the bottom padding of
     * nonVideoLayout. It is added in onStart and removed in onStop.
     */
    private val onVisibilityChangedListener = object : CustomFrameLayout.VisibilityChangedListener {
        override fun visibilityChanged(visibility: Int) {
            when (visibility) {
                View.GONE -> {
                    removePaddingForAdhesionAd()
                }
                View.VISIBLE -> {
                    addPaddingForAdhesionAd()
                }
            }
        }
    }

    companion object {

        /**
         * Also read back with getSerializable in onCreate and getArgs, so the News passed to
         * getInstance must be Serializable.
         */
        const val CURRENT_STORY_KEY = "current_story_key"
        const val NEXT_STORY_TITLE_KEY = "next_story_title_key"

        /**
         * Builds the fragment with all of its arguments. The index defaults to 0, and a page built
         * with that default is treated as the first page for metering and deliberate actions.
         */
        fun getInstance(sectionTitle: String,
                        currentStory: News,
                        index: Int = 0,
                        nextStoryTitle: String): StoryDetailFragment {
            val fragment = StoryDetailFragment()
            val extra = Bundle().apply {
                putString("section_title_key", sectionTitle)
                putString(NEXT_STORY_TITLE_KEY, nextStoryTitle)
                putSerializable(CURRENT_STORY_KEY, currentStory)
                putInt("news_index_key", index)
            }
            fragment.arguments = extra
            return fragment
        }
    }

    val currentNewsShowInSection: String
        get() = currentNews?.showsInSection ?: ""

    val currentNewsTitle: String
        get() = currentNews?.title ?: ""

    val currentNewsUrl: String
        get() = currentNews?.url ?: ""

    /**
     * Builds the byline from the string resources. It returns an empty string when the fragment
     * has no context.
     */
    val currentNewsByLine: String
        get() = context?.let { StoryDetailBaseUI.getByLineText().invoke(currentNews as News, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and)) } ?: ""

    val currentNewsId: String
        get() = currentNews?.id ?: ""

    val currentNewsPubDate: String
        get() = "${currentNews?.publishedDate?.toLong()?.let { TimeUtils.formatDate(it) }}"

    /**
     * Integer math divides before it multiplies. For a 1080 px wide screen with margin 0 the
     * height is 1080/3*2 = 720. For 1000 px it is 333*2 = 666.
     */
    private val getMainStageAreaHeightFromWidth: (Int) -> Int = { marginSize: Int ->
        ((AndroidCommons.getScreenWidth(context) - marginSize) / aspectRatioDivider) * aspectRatioMultiplier
    }

    /**
     * Fills the landscape phone screen below the toolbar and status bar. For example, height 1080,
     * toolbar 150 and status bar 60 give 870, and phones then subtract the adhesion ad height as
     * well.
     */
    private val getMainStageAreaHeightLandscape: () -> Int = {
        val screenHeight = AndroidCommons.getScreenHeight(context)
        val adhesionAdHeight = AndroidCommons.getDimenPixels(R.dimen.adhesion_ad_height, context)
        var result = screenHeight - AndroidCommons.getDimenPixels(R.dimen.toolbar_height, context) - AndroidCommons.getStatusBarHeight(context)
        if (!isTablet()) result -= adhesionAdHeight
        result
    }

    private var getMainStageAreaHeight: () -> Int = {
        when {
            isPortrait() -> getMainStageAreaHeightFromWidth(0) // height is two thirds of the screen width (3:2)
            isTablet() -> getMainStageAreaHeightFromWidth(360) // tablet landscape: 360px of the width are left out for the side margins
            else -> getMainStageAreaHeightLandscape()
        }
    }

    /**
     * Handed to StoryDetailBaseUI.updateFacebookComments. Counts of zero or less are dropped, so
     * the shared comment icon is updated only for a positive count.
     */
    private var updateCommentsIconIfNecessary: (Int) -> Unit = {
        if (it > 0) sharedStoryDetailViewModel.showCommentCount(currentNewsUrl, it)
    }

    /**
     * Passed to bindLeadImage as the callback that hides the progress bar made visible in
     * showNewsDetail.
     */
    private var disableLeadAssetProgressBar: () -> Unit = {
        requireView().findViewById<ProgressBar>(R.id.leadAssetProgressBar)?.visibility = View.GONE
    }

    /**
     * Passed to bindLeadImage with the image's width and height. It skips the resize when the
     * fragment is no longer added.
     */
    private val transformLeadImageView: (Int, Int) -> Unit = { width, height ->
        if (isAdded) {
            requireView().findViewById<MainStageAreaView>(R.id.leadAssetImageView)?.fitToDrawableWidth(width, height)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actions = context as StoryDetailFragmentActions?
    }

    /**
     * The observers use the fragment, not its view, as lifecycle owner. This matches the view
     * being cached and reused across onCreateView calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storyDetailViewModel.getUiStateLiveData().observe(this, Observer(this::handleViewData))
        sharedStoryDetailViewModel.state.observe(this, Observer(this::handleStoryDetailsViewData))
        arguments?.let {
            currentNews = it.getSerializable(CURRENT_STORY_KEY) as News
        }
        // Must run after currentNews is read from the arguments, because onCreateView uses this
        // flag to choose the layout.
        isStandardStoryWithVideo = NewsVideoChecks.checkIsStandardStoryWithVideo(currentNews as News)
        activity?.run {
            // The activity check means comment counts are requested only while the fragment has a
            // host activity.
            StoryDetailBaseUI.updateFacebookComments(updateCommentsIconIfNecessary, storyDetailViewModel, currentNews?.url, this@StoryDetailFragment)
        }
    }

    /**
     * Replaces the panel, then shows the container only when the event carries a panel type. When
     * the type is None, the container keeps its current visibility.
     */
    private fun showStopPaywall(event: AdVisibilityEvent) {
        handleSetStopPanel(event.stopPanelType)
        event.stopPanelType.map {
            requireView().findViewById<FrameLayout>(R.id.stop_paywall_container).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the panel container. When refreshNewsDetails is true it also asks the view model to
     * load subscription ads again.
     */
    private fun hideStopPaywall(refreshNewsDetails: Boolean = false) {
        requireView().findViewById<FrameLayout>(R.id.stop_paywall_container).visibility = View.GONE

        if (refreshNewsDetails) {
            storyDetailViewModel.loadSubscriptionAds()
        }
    }

    /**
     * Maps the optional type to a panel fragment and puts it into stop_paywall_container under the
     * tag that reCreateStopPanel and updateStopPanel look up. A None type adds nothing.
     */
    private fun handleSetStopPanel(stopPanelType: Option<StopPaywallType>) {
        val newsId = currentNews?.id ?: ""
        val showPanel: (Fragment) -> Unit = {
            with(childFragmentManager.beginTransaction()) {
                replace(R.id.stop_paywall_container, it, "STOP_PANEL_FRAGMENT_TAG")
                commit()
            }
        }
        val toFragment: (StopPaywallType) -> Fragment = {
            when (it) {
                StopPaywallType.MeteredStop -> StopPaywallFragment.newInstance(currentNews?.run(::toNewsAnalyticsPayload))
                is StopPaywallType.CreateAccountStop -> CreateAccountStopPanelFragment.newInstance(it.actionResId, newsId)
                StopPaywallType.SubscriberOnlyStop -> SubscriberOnlyPaywallFragment.newInstance(currentNews?.run(::toNewsAnalyticsPayload))
            }
        }
        stopPanelType
                .map(toFragment)
                .map(showPanel)
    }

    /**
     * States come from the shared view model. A SignInRequiredState only swaps the panel fragment
     * and leaves the container's visibility as it is.
     */
    private fun handleStoryDetailsViewData(state: StoryDetailState?) {
        when (state) {
            is AdVisibilityEvent -> handleStopPaywall(state)
            is SignInRequiredState -> {
                handleSetStopPanel(state.stopPanelType.toOption())
            }
            is AdsUnavailableState -> {
                hideStopPaywall(state.refreshNewsDetails)
            }
            null -> logError(TAG, "data should not be null")
        }
    }

    /**
     * Events for other pages are ignored. An event for news "42" reaches only the page whose
     * currentNewsId is "42", which then shows or hides its panel based on visible.
     */
    private fun handleStopPaywall(event: AdVisibilityEvent) {
        if (event.newsId == currentNewsId) if (event.visible) showStopPaywall(event) else hideStopPaywall()
    }

    /**
     * A ContentPageFinished state places ads and the footer. NewsContentData loads the story into
     * the web view, and GalleryData opens the photo viewer.
     */
    private fun handleViewData(viewData: StoryDetailViewData?) {
        when (viewData) {
            is ContentPageFinished -> onContentPageFinished(viewData)
            is NewsContentData -> showNewsContent(viewData)
            is GalleryData -> showGallery(viewData.leadItems)
            null -> logError(TAG, "data should not be null")
        }
    }

    /**
     * Hands the ads and the rendered content height to the child AdvertisementFragment, if one is
     * present, and then shows the footer.
     */
    private fun onContentPageFinished(contentPageFinished: ContentPageFinished) {
        currentNews?.also {
            (childFragmentManager.findFragmentById(R.id.advertisementFragment) as? AdvertisementFragment)
                    ?.showAds(it, contentPageFinished.ads, contentPageFinished.contentHeight)
            setUpNextStoryFooter()
        }
    }

    private fun reCreateStopPanel() {
        // rebuilds the stop panel fragment after a configuration change
        childFragmentManager.findFragmentByTag("STOP_PANEL_FRAGMENT_TAG")?.let {
            with(childFragmentManager.beginTransaction()) {
                // Detaching and attaching again makes the panel fragment rebuild its view with the
                // new configuration's resources.
                detach(it)
                attach(it)
                commit()
            }
        }
    }

    /**
     * Registers the listener and applies the container's present visibility at once, so the
     * padding is right even if the visibility never changes afterward.
     */
    private fun initAdContainerListener() {
        requireActivity().findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)?.apply {
            addOnVisibilityChangedListener(onVisibilityChangedListener)
            when (visibility) {
                View.GONE -> {
                    removePaddingForAdhesionAd()
                }
                View.VISIBLE -> {
                    addPaddingForAdhesionAd()
                }
            }
        }
    }

    /**
     * Phones only: sets the bottom padding to the common_0dp_dimen size and keeps the other three
     * sides.
     */
    private fun removePaddingForAdhesionAd() {
        if (!isTablet()) {
            val nonVideoLayout = requireView().findViewById<RelativeLayout>(R.id.nonVideoLayout)
            nonVideoLayout.setPadding(nonVideoLayout.paddingLeft, nonVideoLayout.paddingTop, nonVideoLayout.paddingRight, nonVideoLayout.resources.getDimensionPixelSize(R.dimen.common_0dp_dimen))
        }
    }

    /**
     * Phones only: sets the bottom padding to the common_50dp_dimen size so the adhesion ad does
     * not cover the content.
     */
    private fun addPaddingForAdhesionAd() {
        if (!isTablet()) {
            val nonVideoLayout = requireView().findViewById<RelativeLayout>(R.id.nonVideoLayout)
            nonVideoLayout.setPadding(nonVideoLayout.paddingLeft, nonVideoLayout.paddingTop, nonVideoLayout.paddingRight, nonVideoLayout.resources.getDimensionPixelSize(R.dimen.common_50dp_dimen))
        }
    }

    /**
     * Stories in a section named "video" (in any case) and standard stories with video open the
     * player. For other stories, a tap disables the container until onResume to block repeated
     * taps, then asks the view model for a gallery or story.
     */
    private fun addLeadAssetClickEvent(news: News, ads: Ads) {
        if (news.sectionName.toTitleCase().equals("video", true) || isStandardStoryWithVideo) {
            setVideoPlayerListener(ads)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.isEnabled = false
                storyDetailViewModel.loadGalleryOrStory(news)
            }
        }
    }

    private fun setVideoPlayerListener(ads: Ads) {
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.setOnClickListener {
            // The first lead item whose assetType is "videoIngest". It is null when there is none
            // and is passed to the player as is.
            val videoIngest = currentNews?.leadItems?.firstOrNull { it.assetType == "videoIngest" }
            currentNews?.let { news ->
                val playVideoAction = {
                    startActivity(VideoPlayerActivity.createIntent(news, ads, videoIngest))
                }
                // The first page hands the play action to the shared view model, which decides
                // when to run it. Other pages start the player right away.
                if (sectionListPositionIndex == 0) {
                    currentNews?.let { sharedStoryDetailViewModel.onDeliberateAction(it, playVideoAction) }
                } else {
                    playVideoAction()
                }
            }
        }
    }

    /**
     * Opens the photo viewer for the lead items from GalleryData. As with video, the first page
     * defers through onDeliberateAction.
     */
    private fun showGallery(leadItems: List<LeadItem>) {
        val showPhotoViewer = {
            currentNews?.let { news ->
                activity?.let {
                    AndroidCommons.openPhotoViewer(activity = it,
                            leadItems = leadItems,
                            currentNews = news,
                            byLine = currentNewsByLine)
                }
            }
            Unit
        }

        when {
            sectionListPositionIndex == 0 -> currentNews?.let { sharedStoryDetailViewModel.onDeliberateAction(it, showPhotoViewer) }
            else -> showPhotoViewer()
        }
    }

    /**
     * Called from onViewCreated. The index and both titles are set only here, so they keep their
     * defaults until the view has been created.
     */
    private fun getArgs() {
        arguments?.let {
            currentNews = it.getSerializable(CURRENT_STORY_KEY) as News
            sectionListPositionIndex = it.getInt("news_index_key", 0)
            sectionTitle = it.getString("section_title_key") ?: ""
            nextStoryTitle = it.getString(NEXT_STORY_TITLE_KEY) ?: ""
        }
    }

    /**
     * Layout choice depends on currentNews and isStandardStoryWithVideo from onCreate. Because the
     * view is cached, the layout is chosen once per fragment instance.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (viewSaved == null) {
            viewSaved = inflater.inflate(when {
                NewsVideoChecks.isPhotoStory(currentNews?.newsType) || isStandardStoryWithVideo -> R.layout.fragment_story_detail_media
                else -> R.layout.fragment_story_detail
            }, container, false)
        }

        if (savedInstanceState != null) {
            // When the page is restored from saved state, the cached view's app bar is reset to
            // expanded.
            viewSaved?.findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true)
        }
        return viewSaved
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, because the listeners and the footer set up below read
        // sectionListPositionIndex and nextStoryTitle.
        getArgs()
        // The page's paywall answer may have come (and been replaced by later states) before this page observed.
        sharedStoryDetailViewModel.lastAdVisibilityEvent?.let(::handleStopPaywall)
        showNewsDetail()
        setGradient()
        setPlayIcon()
        setPhotoCount()
        // Sizing comes after showNewsDetail has started the lead image binding, and before the
        // parallax listeners that read the container's height.
        setMainStageAreaSize()
        addAppBarListener()
        addToutListener()
        addNestedScrollViewListener()
    }

    private fun addNestedScrollViewListener() {
        // Only the first page registers itself, so only it reports page views through
        // onOffsetChanged.
        if (sectionListPositionIndex == 0) {
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(this)
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, position: Int) {
        // An offset of 0 means the app bar is still fully expanded. The first non-zero offset
        // reports the page view, and the latch blocks later reports.
        if (!isMetered && position != 0) {
            sharedStoryDetailViewModel.onPageViewed(currentNews)
            isMetered = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the lead asset container that addLeadAssetClickEvent disables on tap.
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer).isEnabled = true
        resumeWebView()
    }

    /**
     * If a video is fullscreen, the custom view is hidden and the web view reloaded before the
     * fragment pauses, so the page resumes in its normal layout.
     */
    override fun onPause() {
        pauseWebView()
        if (videoEnabledWebChromeClient?.isVideoFullscreen() == true) {
            videoEnabledWebChromeClient?.onHideCustomView()
            requireView().findViewById<WebView>(R.id.newsContentWebView)?.reload()
        }
        super.onPause()
    }

    /**
     * Resets isSeriesListVisible to false, so the next partial collapse in alphaAndMovementChange
     * resizes the lead area for the new orientation. It also tells the host about fullscreen
     * rotation, adjusts video margins in the page's script, and rebuilds the margins, listeners
     * and stop panel.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        storyDetailViewModel.isSeriesListVisible = false
        if (!isTablet() && requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView).isVideoFullscreen()) {
            actions?.onFullScreenRotation(!isPortrait())
        }
        if (!isTablet()) {
            if (isPortrait()) {
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.loadUrl("javascript:adjustVideoMarginsPortrait();")
            } else {
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.loadUrl("javascript:adjustVideoMarginsLandscape();")
            }
        }
        // While the app bar is fully collapsed the area is not resized here.
        // alphaAndMovementChange resizes it once the bar expands again.
        if (!storyDetailViewModel.isStoryDetailVisible) {
            setMainStageAreaSize()
        }
        addAppBarListener()
        setMarginsForStoryContent(false)
        reCreateStopPanel()
    }

    /**
     * Returns true when the host may handle back. During fullscreen video it reloads the web view
     * and returns the opposite of the chrome client's onBackPressed result.
     */
    fun allowBackPressed(): Boolean {
        if (videoEnabledWebChromeClient != null) {
            val webView = requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)
            if (webView != null && webView.isVideoFullscreen()) {
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.reload()
                return !videoEnabledWebChromeClient!!.onBackPressed()
            }
        }
        return true
    }

    fun updateFacebookComments() {
        StoryDetailBaseUI.updateFacebookComments(updateCommentsIconIfNecessary, storyDetailViewModel, currentNews?.url, this)
    }

    fun resizeStoryDetailFragment() {
        actions?.resizeStoryDetailFragment(this)
    }

    /**
     * Marks the area as sized by setting isSeriesListVisible to true, then applies the height from
     * getMainStageAreaHeight and redraws the container.
     */
    private fun setMainStageAreaSize() {
        storyDetailViewModel.isSeriesListVisible = true
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.layoutParams?.apply {
            height = getMainStageAreaHeight()
        }
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.invalidate()
    }

    /**
     * The tout container and the show-more button both ask the view model for more stories with
     * the same arguments.
     */
    private fun addToutListener() {
        requireView().findViewById<ConstraintLayout>(R.id.toutContainer).setOnClickListener {
            storyDetailViewModel.loadMoreStories(requireContext(), currentNews)
        }
        requireView().findViewById<MaterialButton>(R.id.showMoreStoriesButton).setOnClickListener {
            storyDetailViewModel.loadMoreStories(requireContext(), currentNews)
        }
    }

    fun updateTimestamp() {
        // A page the pager holds before its view exists binds its timestamp when the view is made.
        if (view != null) currentNews?.let {
            StoryDetailBaseUI.bindTimeStamp(storyDetailViewModel, it, requireView().findViewById(R.id.timeStampTextView))
        }
    }

    fun pauseWebView() {
        requireView().findViewById<WebView>(R.id.newsContentWebView)?.onPause()
    }

    fun resumeWebView() {
        requireView().findViewById<WebView>(R.id.newsContentWebView)?.onResume()
    }

    /**
     * The author view is shown only for a non-blank byline. Otherwise it keeps whatever visibility
     * the layout gives it.
     */
    private fun showByLine(news: News) {
        StoryDetailBaseUI.getByLineText().invoke(news, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and)).also {
            if (it.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.authorNameTextView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.authorNameTextView).text = it
            }
        }
    }

    /**
     * Binds the header fields from currentNews and starts the lead image load. The progress bar
     * made visible here is hidden by disableLeadAssetProgressBar.
     */
    private fun showNewsDetail() {
        currentNews?.let {
            requireView().findViewById<ProgressBar>(R.id.leadAssetProgressBar).visibility = View.VISIBLE
            showLeadAsset()
            storyDetailViewModel.loadSubscriptionAds()
            StoryDetailBaseUI.bindTopicTitle(it, requireView().findViewById(R.id.topicTitleTextView))
            requireView().findViewById<TextView>(R.id.newsTitleTextView).text = it.title
            StoryDetailBaseUI.bindTimeStamp(storyDetailViewModel, it, requireView().findViewById(R.id.timeStampTextView))
            StoryDetailBaseUI.bindCredit(it, requireView().findViewById(R.id.creditTextView))
            StoryDetailBaseUI.bindStoriesTout(it,
                    requireView().findViewById(R.id.toutContainer),
                    requireView().findViewById(R.id.seriesTitle),
                    requireView().findViewById(R.id.seriesDescription))

            // A photo story with more than one image shows its photo count in place of the byline.
            if (NewsVideoChecks.isPhotoStory(it.newsType) && it.imageCount > 1) {
                StoryDetailBaseUI.bindPhotoCount(it, viewSaved?.findViewById(R.id.photosCountNumber))
            } else {
                showByLine(it)
            }
        }
    }

    /**
     * A true argument applies the landscape margin to the content and footer. A false argument
     * sets them to the common_0dp_dimen size.
     */
    fun setMarginsForStoryContent(orientationChanged: Boolean) {
        if (isAdded) {
            val margin = if (orientationChanged) R.dimen.story_landscape_margin else R.dimen.common_0dp_dimen
            val contentWrapperLayout = requireView().findViewById<LinearLayout>(R.id.contentLayoutWrapper)
            setMargins(contentWrapperLayout, margin)
            val footerContainer = requireView().findViewById<RelativeLayout>(R.id.nextStoryFooterContainer)
            setMargins(footerContainer, margin)
            // Stories of type TOP_STORY_CELL also get bottom padding equal to the footer title's
            // bottom margin.
            if (currentNews?.newsType?.name == NewsType.TOP_STORY_CELL.name) {
                requireView().findViewById<RelativeLayout>(R.id.storyDetailNewsContent).setPadding(0, 0, 0, resources.getDimension(R.dimen.story_detail_footer_title_margin_bottom).toInt())
            }
        }
    }

    /**
     * Casts the layout params to RelativeLayout.LayoutParams, so the view's parent must be a
     * RelativeLayout. The top margin is always the common_16dp_dimen size.
     */
    private fun setMargins(view: View, margin: Int) {
        if (isAdded) {
            val itemParams = view.layoutParams as RelativeLayout.LayoutParams
            itemParams.leftMargin = resources.getDimension(margin).toInt()
            itemParams.rightMargin = resources.getDimension(margin).toInt()
            itemParams.topMargin = resources.getDimension(R.dimen.common_16dp_dimen).toInt()
            view.layoutParams = itemParams
        }
    }

    /**
     * totalScrollRange cancels out, so the result is (1 - percentage) * initialYPosition. For an
     * initial y of 400 and percentage 0.25, that gives 300.
     */
    private fun getCurrentVerticalPosition(initialYPosition: Float, percentage: Float, appBarLayout: AppBarLayout?): Float {
        return (1 - percentage) * appBarLayout!!.totalScrollRange * initialYPosition / appBarLayout.totalScrollRange
    }

    /**
     * Percentage 0 leaves the view opaque, and 1 makes it fully transparent.
     */
    private fun setRelativeAlpha(percentage: Float, container: View) {
        container.alpha = 1 - percentage
    }

    /**
     * Video stories and standard stories with video swap the photo count for the play icon.
     */
    private fun setPlayIcon() {
        if (currentNews?.newsType?.name == NewsType.VIDEO_STORY_CELL.name || isStandardStoryWithVideo) {
            view?.findViewById<View>(R.id.photosCount)?.visibility = View.GONE
            view?.findViewById<View>(R.id.playStoryDetailVideoImage)?.visibility = View.VISIBLE
        }
    }

    private fun setPhotoCount() {
        if (currentNews?.newsType?.name == NewsType.PHOTOS_STORY_CELL.name) {
            view?.findViewById<View>(R.id.photosCount)?.visibility = View.VISIBLE
        }
    }

    /**
     * Always adds the icon parallax. For video stories it hides the photo count and fades the play
     * icon. Because isIcon is true, the play icon fades without moving.
     */
    private fun addAppBarListener() {
        addParallaxForIcon()
        if (isStandardStoryWithVideo || NewsVideoChecks.isVideoStory(currentNews?.newsType)) {
            val photosCount = requireView().findViewById<LinearLayout>(R.id.photosCount)
            photosCount.visibility = View.GONE
            addViewParallaxEffect(requireView().findViewById(R.id.playStoryDetailVideoImage), true, true)
        }
    }

    private fun setGradient() {
        requireView().findViewById<View>(R.id.gradientLeadAsset).visibility = View.GONE
    }

    /**
     * Picks the listener for the current orientation. onConfigurationChanged calls
     * addAppBarListener again, so this choice is made once more after rotation.
     */
    private fun addParallaxForIcon() {
        if (isPortrait()) {
            addViewParallaxEffectIconPortrait(requireView().findViewById(R.id.photosCount))
        } else {
            addViewParallaxEffectIconLandscape(requireView().findViewById(R.id.photosCount))
        }
    }

    private fun addViewParallaxEffectIconLandscape(animatedView: View?) {
        if (animatedView != null) {
            // Read lazily so the container's height is taken at the first offset callback, after
            // layout, not at registration.
            val initialY by lazy {
                requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer).height.toFloat() - AndroidCommons.getDimenPixels(R.dimen.video_story_detail_icon_height, context)
            }
            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                alphaAndMovementChange(initialY, animatedView, appBarLayout, verticalOffset)
            })
        }
    }

    private fun addViewParallaxEffectIconPortrait(animatedView: View?) {
        if (animatedView != null) {
            // Lazily computes the container's height minus the icon height at the first offset
            // callback.
            val initialY by lazy {
                requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer).height.toFloat() - AndroidCommons.getDimenPixels(R.dimen.video_story_detail_icon_height, context)
            }
            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                alphaAndMovementChange(initialY, animatedView, appBarLayout, verticalOffset)
            })
        }
    }

    /**
     * needAlphaAnimation turns fading on, and isIcon doubles the fade rate and turns movement off.
     * The lazy initialY keeps the view's y from the first callback as the base for movement.
     */
    private fun addViewParallaxEffect(animatedView: View?, needAlphaAnimation: Boolean, isIcon: Boolean) {
        if (animatedView != null) {
            val initialY by lazy { animatedView.y }
            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val percentage: Float = when {
                    isIcon -> (Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) * alphaMultiplier
                    else -> (Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) / movementMultiplier
                }
                if (needAlphaAnimation) {
                    setRelativeAlpha(percentage, animatedView)
                }

                if (!isIcon) {
                    animatedView.y = getCurrentVerticalPosition(initialY, percentage, appBarLayout)
                }
            })
        }
    }

    /**
     * For an offset of -200 with range 400, the fade percentage is 0.5*2 = 1, so alpha is 0. The
     * movement percentage is 0.5/1.8 ≈ 0.28, so y is about 0.72 of its start. A full collapse
     * marks the story detail as visible. Any partial position resizes the lead area if a
     * configuration change cleared isSeriesListVisible.
     */
    private fun alphaAndMovementChange(initialPosition: Float, animatedView: View?, appBarLayout: AppBarLayout, verticalOffset: Int) {
        val percentage: Float = (Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) * alphaMultiplier
        val percentageMovement: Float = (Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) / movementMultiplier
        setRelativeAlpha(percentage, animatedView!!)
        animatedView.y = getCurrentVerticalPosition(initialPosition, percentageMovement, appBarLayout)
        if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            storyDetailViewModel.isStoryDetailVisible = true
        } else {
            if (!storyDetailViewModel.isSeriesListVisible) {
                setMainStageAreaSize()
            }
            storyDetailViewModel.isStoryDetailVisible = false
        }
    }

    /**
     * Binds the story's thumbnail into the lead image views. The two callbacks hide the progress
     * bar and fit the image to its drawable size.
     */
    private fun showLeadAsset() {
        currentNews?.let {
            StoryDetailBaseUI.bindLeadImage(it.thumbnail,
                    requireView().findViewById(R.id.leadAssetImageView),
                    requireView().findViewById(R.id.leadAssetImageViewBlurred),
                    requireView().findViewById(R.id.leadAssetContainer),
                    disableLeadAssetProgressBar,
                    transformLeadImageView,
                    requireView().findViewById(R.id.photosCount))
        }
    }

    /**
     * Called after the content page finishes. An empty next title hides the footer. Otherwise the
     * title is shown, and a tap asks the shared view model to show loading.
     */
    private fun setUpNextStoryFooter() {
        requireView().findViewById<RelativeLayout>(R.id.nextStoryFooterContainer)?.run {
            when {
                nextStoryTitle.isEmpty() -> visibility = View.GONE
                else -> {
                    visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.nextStoryFooterTitle)?.run {
                        text = nextStoryTitle
                    }
                    setOnClickListener { sharedStoryDetailViewModel.showLoading() }
                }
            }
        }
    }

    /**
     * The cached view is taken out of its parent before the view is torn down, because it may be
     * attached again later. Its web view is destroyed only in onDestroy.
     */
    override fun onDestroyView() {
        val view = requireView()
        val parentView: ViewGroup? = view.parent as? ViewGroup
        parentView?.removeView(view)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // This runs after onDestroyView, so the web view is looked up through the cached view.
        viewSaved?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.destroy()
        super.onDestroy()
    }

    /**
     * Pairs with onStop, so the adhesion ad listener is registered only while the fragment is
     * started. It then re-checks access for any stop panel already shown.
     */
    override fun onStart() {
        super.onStart()
        initAdContainerListener()
        updateStopPanel()
    }

    override fun onStop() {
        super.onStop()
        requireActivity().findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
                ?.removeOnVisibilityChangedListener(onVisibilityChangedListener)
    }

    /**
     * Maps the panel fragment found by tag back to its paywall type. CreateAccountStop is rebuilt
     * with an empty string as its argument, and the type is passed to checkAccess. An unknown
     * fragment or no panel leads to no call.
     */
    private fun updateStopPanel() {
        childFragmentManager.findFragmentByTag("STOP_PANEL_FRAGMENT_TAG")
                ?.let {
                    when (it) {
                        is StopPaywallFragment -> StopPaywallType.MeteredStop
                        is CreateAccountStopPanelFragment -> StopPaywallType.CreateAccountStop("")
                        is SubscriberOnlyPaywallFragment -> StopPaywallType.SubscriberOnlyStop
                        else -> null
                    }.toOption()
                }?.map(sharedStoryDetailViewModel::checkAccess)
    }

    /**
     * Sets up the lead asset tap and, on phones, the fullscreen video client, then has the view
     * model load the story with ads into the web view.
     */
    private fun showNewsContent(newsContentData: NewsContentData) {
        currentNews?.let { news ->

            addLeadAssetClickEvent(news, newsContentData.ads)
            // Custom fullscreen video handling is set up only on phones. On tablets a null client
            // is passed to loadStoryWithAds.
            if (!isTablet()) {
                // The client switches between nonVideoLayout and videoLayout when the web page
                // enters or leaves fullscreen video.
                videoEnabledWebChromeClient = VideoEnabledWebChromeClient(requireView().findViewById(R.id.nonVideoLayout), requireView().findViewById(R.id.videoLayout))
                videoEnabledWebChromeClient?.setOnToggledFullscreen(object : VideoEnabledWebChromeClient.ToggledFullscreenListener {
                    // Fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON on the window, and
                    // leaving fullscreen clears both. The host is told to rotate only for
                    // fullscreen in landscape.
                    override fun toggledFullscreen(fullscreen: Boolean) {
                        actions?.onFullScreenRotation(fullscreen && !this@StoryDetailFragment.isPortrait())
                        val attrs = activity?.window?.attributes
                        if (fullscreen) {
                            attrs?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN }
                            attrs?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
                            activity?.window?.attributes = attrs
                            activity?.window?.decorView?.apply {
                                // dim the system bars while the video is fullscreen
                                systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            }
                        } else {
                            attrs?.let { it.flags = it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() }
                            attrs?.let { it.flags = it.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv() }
                            activity?.window?.attributes = attrs
                            activity?.window?.decorView?.apply {
                                // restore the system bars
                                systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                            }
                        }
                    }
                })
            }

            context?.let { context ->
                activity?.let {
                    // Subscriber-only content is requested only when the view data asks for it and
                    // the story itself is subscriber-only.
                    storyDetailViewModel.loadStoryWithAds(context,
                            it,
                            news,
                            requireView().findViewById(R.id.newsContentWebView),
                            newsContentData.ads,
                            videoEnabledWebChromeClient,
                            newsContentData.requestSubscriberOnly && news.isSubscriberOnly)
                }
            }
        }
    }

}
