/*
 * Android view model that renders a news story into a WebView from an HTML template resource,
 * loads ads, subscription status, gallery items and series lists, and tracks series navigation.
 * Results reach the view through one MutableLiveData of StoryDetailViewData. NewsContentData is
 * posted once ads and subscription status are zipped, GalleryData carries lead items, and
 * ContentPageFinished is posted when the content WebView finishes loading. Rx subscriptions are
 * collected in one CompositeDisposable, which is disposed in onCleared. The series bottom sheet is
 * shown in loadMoreStories and removed in dismissSeriesTout through the same fragment tag.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.toTitleCase
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.getOwnerActivity
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebChromeClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.fragment.SeriesToutBottomSheetFragment
import com.elnoro.phoenix.ema.view.fragment.StoryItem
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import com.gen.rxbilling.client.RxBilling

/**
 * newsService and omnitureService are used directly here and are also forwarded by
 * loadStoryWithAds into loadStoryIntoWebView, which takes them as parameters.
 */
class StoryDetailViewModel(
    private val newsService: NewsService,
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val userService: LoginService,
    private val rxBilling: RxBilling,
    application: Application
) : BaseViewModel(application) {

    /**
     * Single outlet for every UI result. WebView callbacks and Rx subscribers write to it with
     * postValue, while loadGalleryOrStory uses setValue, which LiveData only accepts on the main
     * thread.
     */
    private val uiState = MutableLiveData<StoryDetailViewData>()
    /**
     * Holds the gallery, ads and series subscriptions so they can all be disposed together when
     * the view model is cleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * The show call in loadMoreStories and the findFragmentByTag lookup in dismissSeriesTout both
     * use this tag. If one side is changed alone, the sheet can no longer be dismissed.
     */
    private val seriesToutFragmentTag = "TOUT_FRAGMENT_TAG"

    var isStoryDetailVisible: Boolean = false

    var isSeriesListVisible: Boolean = false

    /**
     * Starts a StoryDetailActivity for a single story (Tout story).
     */
    private fun startSingleStoryActivity(
        context: Context,
        clickedStory: LeadItem.Story,
        currentNewsItem: News
    ) {
        // The extras use plain string keys, so any rename here must be matched wherever
        // StoryDetailActivity reads them.
        val intent = Intent(context, StoryDetailActivity::class.java).apply {
            putExtra("load_news_id_key", clickedStory.id)
            putExtra("news_index_key", 0)
            putExtra("section_title_key", currentNewsItem.sectionName)
            putExtra("is_single_story", true)
            putExtra("is_opened_from_series_list", true)
        }
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Tracks a series navigation event.
     */
    private fun trackSeriesNavigation(
        eventName: String,
        appNav: String,
        currentNewsItem: News
    ) {
        // Nothing is tracked when the story has no series tout. The tout title serves as both the
        // series name and the appseriesname value.
        currentNewsItem.storiesTout?.let { tout ->
            val section = currentNewsItem.sectionName
            val seriesName = tout.title
            val subsection = tout.title
            val customData = mutableMapOf<String, String>().apply {
                put("appnav", appNav)
                put("appseriesname", subsection)
            }
            // The action name is fixed, so only eventName tells a closed series list apart from a
            // request for more stories.
            omnitureService.trackAction(
                section,
                seriesName,
                actionName = "appseriesnavigation",
                userAction = eventName,
                params = customData
            )
        }
    }

    /**
     * Dismisses the series bottom sheet fragment if shown.
     */
    private fun dismissSeriesTout(context: Context) {
        // Every step is null-guarded. A context with no owning activity, or no fragment under the
        // tag, makes this a no-op.
        context.getOwnerActivity()?.let { activity ->
            val supportFragmentManager = activity.supportFragmentManager
            supportFragmentManager?.let { fragmentManager ->
                fragmentManager.findFragmentByTag(seriesToutFragmentTag)?.let { fragment ->
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.remove(fragment)

                    // commit schedules the removal rather than running it at once, and it throws
                    // if the activity has already saved its instance state.
                    fragmentTransaction.commit()
                }
            }
        }
    }

    /**
     * Builds the dateline HTML block from a [News] object.
     */
    private fun buildDateline(news: News, context: Context): String {
        val dateLine = news.dateLine
        // A null dateline and an empty one both yield an empty string, so the template's dateline
        // placeholder is replaced with nothing.
        return if (dateLine != null && dateLine.isNotEmpty()) {
            // replace swaps every %dateline% token in the resource. For a dateline of AUSTIN, each
            // token becomes AUSTIN.
            context.resources.getString(R.string.html_story_dateline)
                .replace("%dateline%", dateLine)
        } else {
            ""
        }
    }

    /**
     * Lead items sharing the story thumbnail, or a single item holding only the thumbnail.
     */
    private fun getDummyLeadItemList(currentNews: News): List<LeadItem> {
        // filter on a null leadItems gives null. toOption turns that null into None, and getOrElse
        // then substitutes a one-item list holding only the thumbnail. A non-null list with no
        // matching thumbnail stays an empty list instead.
        return currentNews.leadItems?.filter { items ->
            currentNews.thumbnail == items.thumbnail
        }.toOption().getOrElse {
            listOf(
                LeadItem(thumbnail = currentNews.thumbnail)
            )
        }
    }

    private fun loadStoryCss(context: Context): String {
        return context.resources.getString(R.string.css_story)
    }

    /**
     * The WebResourceRequest overload of shouldOverrideUrlLoading exists only from API 24, and
     * loadStoryIntoWebView picks this client only on N and above.
     */
    @SuppressLint("NewApi")
    private fun createStoryWebViewClient(
        context: Context,
        ads: Ads,
        news: News,
        activity: Activity,
        newsService: NewsService,
        omnitureService: OmnitureService
    ): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // When request is null this becomes the text "null", because toString on a null
                // receiver returns it.
                val url = request?.url.toString()
                StoryDetailBaseUI.handleLinkClick(url, context, news, activity, ads, newsService, omnitureService)
                // Returning true keeps the WebView from navigating, so every link goes through
                // handleLinkClick instead.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let {
                    // Only the view with the newsContentWebView id reports its height. For any
                    // other view, onPageFinished returns early without posting.
                    val webView = it.takeIf { it.id == R.id.newsContentWebView }
                        ?: return 

                    // postValue delivers on the main thread. If several values are posted before
                    // delivery, only the last one reaches observers.
                    uiState.postValue(
                        ContentPageFinished(ads, webView.contentHeight)
                    )
                }
            }
        }
    }

    /**
     * Pre-N counterpart of createStoryWebViewClient that overrides the string-URL overload of
     * shouldOverrideUrlLoading. It otherwise behaves the same.
     */
    private fun createLegacyWebViewClient(
        context: Context,
        ads: Ads,
        news: News,
        activity: Activity,
        newsService: NewsService,
        omnitureService: OmnitureService
    ): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                StoryDetailBaseUI.handleLinkClick(url, context, news, activity, ads, newsService, omnitureService)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let {
                    val webView = it.takeIf { it.id == R.id.newsContentWebView }
                        ?: return

                    uiState.postValue(
                        ContentPageFinished(ads, webView.contentHeight)
                    )
                }
            }
        }
    }

    /**
     * When a series is closed, dismiss the modal and track the event.
     */
    fun onSeriesListClosed(context: Context, currentNewsItem: News) {
        // The sheet is removed even when currentNewsItem has no tout; in that case only the
        // tracking is skipped.
        dismissSeriesTout(context)
        trackSeriesNavigation(
            eventName = "Series List Closed",
            appNav = "Series Navigation List",
            currentNewsItem = currentNewsItem
        )
    }

    /**
     * Loads the story into the WebView using this view model's services.
     */
    fun loadStoryWithAds(
        context: Context,
        activity: FragmentActivity,
        news: News,
        newsContentWebView: VideoEnabledWebView,
        ads: Ads?,
        chromeClient: VideoEnabledWebChromeClient?,
        isSubscriptionAdsEnabled: Boolean
    ) {
        // Forwards this view model's own services. isSubscriptionAdsEnabled arrives as
        // isUserSubscriber, and the tablet flag comes from isTablet(), while padding is chosen
        // separately from R.bool.isTablet.
        loadStoryIntoWebView(
            news,
            newsContentWebView,
            context,
            ads,
            isTablet(),
            activity,
            chromeClient,
            newsService,
            omnitureService,
            isSubscriptionAdsEnabled
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the gallery, ads and series subscriptions so that none of them posts after the
        // view model is cleared.
        disposables.dispose()
    }

    /**
     * Loads the story into the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadStoryIntoWebView(
        currentNews: News,
        newsContentWebView: VideoEnabledWebView,
        context: Context,
        ads: Ads?,
        isTablet: Boolean,
        activity: Activity,
        chromeClient: VideoEnabledWebChromeClient?,
        newsService: NewsService,
        omnitureService: OmnitureService,
        isUserSubscriber: Boolean
    ) {
        // CookieManager is a process-wide singleton, so this enables cookies for every WebView,
        // not only this one.
        CookieManager.getInstance().setAcceptCookie(true)
        // Placeholders are replaced one after another on the template string. Each replace is
        // case-sensitive and swaps all occurrences. The pill token becomes "true" or "false" from
        // isUserSubscriber. The story content is inserted last, so text inside the body that
        // matches an earlier placeholder is never substituted.
        val html = context.resources.getString(R.string.html_story)
            // css
            .replace("/* %story_css% */", loadStoryCss(context), false)
            // subscriber only
            .replace(
                "%subscriber_only%",
                context.getString(R.string.news_subscriber_message),
                false
            )
            .replace("%display_subscriber_only_pill%", if (isUserSubscriber) "true" else "false", false)
            // padding
            .replace(
                "%content_horizontal_padding%",
                if (context.resources.getBoolean(R.bool.isTablet)) "24" else "16",
                false
            )
            // dateline
            .replace(
                "<!-- %dateline_placeholder% -->",
                buildDateline(currentNews, context),
                false
            )
            // formatted content using BaseUI's formatContent
            .replace(
                "<!-- %content_placeholder% -->",
                StoryDetailBaseUI.formatContent(currentNews, context, ads, isTablet),
                false
            )
        newsContentWebView.settings.javaScriptEnabled = true
        newsContentWebView.settings.useWideViewPort = true

        // ads must be non-null at this point, because the cast to Ads throws when it is null. The
        // two branches differ only in third-party cookie handling and in which URL override the
        // client implements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Third-party cookie acceptance is set per WebView. Enabling it lets embedded content
            // from other hosts set cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(newsContentWebView, true)
            newsContentWebView.webViewClient = createStoryWebViewClient(
                context, ads as Ads, currentNews, activity, newsService, omnitureService
            )
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
            newsContentWebView.webViewClient = createLegacyWebViewClient(
                context, ads as Ads, currentNews, activity, newsService, omnitureService
            )
        }

        // A null chromeClient leaves whatever chrome client the view already has.
        if (chromeClient != null) {
            newsContentWebView.setWebChromeClient(chromeClient)
        }

        // The localhost base URL gives the inline HTML an http origin. Relative URLs resolve
        // against it, and same-origin checks use it rather than a data: origin.
        newsContentWebView.loadDataWithBaseURL(
            "http://localhost",
            html,
            "text/html; charset=UTF-8",
            "UTF-8",
            null
        )
    }

    /**
     * zipWith pairs each ads emission with the single subscription result. That result comes from
     * a one-item Flowable, so at most one NewsContentData is posted. An error in either source
     * logs the same fixed message, whatever its cause.
     */
    fun loadSubscriptionAds() {
        disposables.add(
            sectionService.ads
                .zipWith(
                    loadSubscriptionStatus()
                        .toFlowable(),
                    AdsPairCombiner())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                    { (ads, hasSubscription) ->
                        uiState.postValue(NewsContentData(ads, hasSubscription))
                    },
                    {
                        LogEntriesService.logError(
                            TAG,
                            "Empty Data Found.",
                            "No ads configuration available"
                        )
                    }
                )
        )
    }

    /**
     * Publishes the story's lead items; gallery content loads them from the gallery endpoint.
     */
    fun loadGalleryOrStory(news: News) {
        // The gallery check is case-insensitive on either the title-cased section name or the
        // asset type. For example, an asset type of PhotoGallery selects the gallery path whatever
        // the section is.
        if (news.sectionName.toTitleCase().contains(
                "gallery", true
            ) || news.assetType.contains("gallery", true)
        ) {
            // The last part is the one after the publications prefix; an href without that prefix
            // is passed whole.
            val value = news.href.split(getString(R.string.story_api_base_url))
            // Success calls setValue, not postValue, so this path depends on getPhotoGallery
            // emitting on the main thread.
            disposables.add(
                newsService.getPhotoGallery(value.last(), news.title.toString(), news.sectionName)
                    .subscribe(
                        { items -> uiState.setValue(GalleryData(items)) },
                        { error ->
                            LogEntriesService.logError(
                                TAG,
                                "Failed to Load Photo Gallery.",
                                error.message.toString()
                            )
                        }
                    )
            )
        } else {
            // Non-gallery stories publish their lead items synchronously, without any request.
            uiState.setValue(GalleryData(getDummyLeadItemList(news)))
        }
    }

    fun loadMoreStories(context: Context, currentNews: News?) {
        // A null news item, tout or story list shows no sheet, but the tracking below still runs
        // for any non-null news.
        currentNews?.let { news ->
            news.storiesTout?.let { tout ->
                tout.stories?.let { stories ->
                    val seriesNewsFlowable = Flowable.fromIterable(stories)
                        .flatMap { story ->
                            newsService
                                .getNewsById(story.id, news.sectionName)
                        }
                        .toList()
                        .toFlowable()
                    // zip waits for both the read-status list and all fetched stories. flatMap
                    // does not keep order, so the fetched stories are matched by id and the sheet
                    // follows readStatusList order. A story with no fetched match gets false for
                    // both subscriber flags. A failure in any single getNewsById call fails the
                    // whole zip, and the error is only logged.
                    Flowable.zip(
                        newsService.getReadStatus(stories),
                        seriesNewsFlowable
                    ) { readStatusList, seriesNews ->
                        readStatusList
                            .map {
                                Triple(it.first, it.second, seriesNews.find { seriesItem -> seriesItem.id == it.first.id })
                            }
                            .map {
                                // selected marks the story that is currently open, matched by id
                                // against news.
                                StoryItem(
                                    selected = it.first.id == news.id,
                                    read = it.second,
                                    story = it.first,
                                    isSubscriberOnly = it.third?.isSubscriberOnly ?: false,
                                    isLockClosed = it.third?.isLockClosed ?: false
                                )
                            }
                    }
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(
                            { storyItems ->
                                val fragment = SeriesToutBottomSheetFragment.newInstance(news, storyItems)
                                // The context must be a FragmentActivity, or the cast throws.
                                // dismissSeriesTout later looks the fragment up by this tag.
                                fragment.show((context as FragmentActivity).supportFragmentManager, seriesToutFragmentTag)
                            },
                            { error ->
                                LogEntriesService.logError(
                                    TAG,
                                    "Failed to get story read state",
                                    error.message ?: ""
                                )
                            }
                        )
                        .let(disposables::add)
                }
            }
        }

        // Tracking is sent as soon as this method is called, before the sheet appears and even if
        // loading later fails.
        currentNews?.let {
            trackSeriesNavigation(
                eventName = "More Stories in Series",
                appNav = "Series Navigation List",
                currentNewsItem = currentNews
            )
        }
    }

    fun getStoryShare(url: String): LiveData<Try<FacebookGraphShare>> {
        return this.toLiveData<FacebookGraphShare>(
            newsService
                .getFacebookGraphShare(url)
        )
    }

    fun onStoryClicked(context: Context, story: LeadItem.Story, news: News) {
        // The story is marked read even when it is the one already open. A different id opens it
        // in a new single-story screen; the same id only closes the sheet.
        newsService.markAsRead(story)
        dismissSeriesTout(context)
        if (story.id != news.id) {
            startSingleStoryActivity(context, story, news)
        }
    }

    private fun loadSubscriptionStatus(): Single<Boolean> {
        // Each source must yield one value. first supplies None when the user stream completes
        // empty, and billing errors become an empty list, so a billing failure alone cannot fail
        // the zip.
        return Single.zip(
            userService.currentUser.first(Option.Companion.empty()),
            rxBilling.getSubscriptions().onErrorReturn(
                { emptyList() }
            ),
            { user, purchase ->
                val currentUser = user.orNull()
                // The elvis operator binds tighter than ||, so this reads as (isSubscriber ?:
                // false) || purchases exist. For example, no user with one purchase gives true.
                currentUser?.isSubscriber ?: false || purchase.isNotEmpty()
            }
        )
    }

    /**
     * Named BiFunction for zipWith. It only pairs the two values so that the subscriber can
     * destructure them.
     */
    private inner class AdsPairCombiner : BiFunction<Ads, Boolean, Pair<Ads, Boolean>> {
        override fun apply(ads: Ads, isSubscriber: Boolean): Pair<Ads, Boolean> {
            return Pair(ads, isSubscriber)
        }
    }

    /**
     * @return the market's timezone
     */
    fun getMarketTimezone(): Option<MarketTimezone>{
        return sectionService.marketTimezone
    }
    /**
     * Returns a LiveData for the latest UI state.
     */
    fun getUiStateLiveData(): LiveData<StoryDetailViewData> {
        // Exposed as read-only LiveData so that only this view model can publish states.
        return uiState
    }
}
