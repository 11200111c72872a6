/*
 * Sends analytics events to the Adobe Mobile SDK. Every tracking call pairs the configured
 * Omniture variables with the user's subscription state. It then builds one flat map of context
 * variables and calls the SDK on the io scheduler. Story views that come from metering depend on
 * call order. enqueuePending must first queue a pair of strings under the story's id, and
 * trackStoryFromMetering later takes the oldest pair. Without an earlier enqueue, nothing is
 * tracked. The only state shared between calls is that pending map and the composite that holds
 * the live subscriptions.
 */
package com.elnoro.phoenix.ema.services.omniture

import android.app.Activity
import android.app.Application
import android.content.Context
import arrow.core.Option
import arrow.core.toOption
import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.crashlytics.android.Crashlytics
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.analytics.accessTag
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.getMarketType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import java.util.LinkedList
import java.util.Queue

/**
 * A wrapper around Omniture analytics SDK [Analytics]
 */
class OmnitureService(
    val application: Application,
    private val sectionService: ConfigService,
    private val activeSubscriptionService: ActiveSubscriptionService
) {
    /**
     * Holds each tracking subscription while its stream is running; subscribeIn removes it again
     * on completion or error.
     */
    private val disposables = CompositeDisposable()

    /**
     * Constructs a hash map of common variables, combining the [Omniture] variables with the passed in values.
     * The userAction, appPageName and appSection can be empty when not required.
     */
    private val buildVariables: (Context, Omniture, String, String, PageLevel, String, Map<String, String>, Boolean) -> Map<String, String> =
        { context: Context, omniture: Omniture, appSection: String, appPageName: String, appPageLevel: PageLevel, userAction: String, params: Map<String, String>, isSubscribed: Boolean ->
            // Override the SDK config with the stored config file
            Config.overrideConfigStream(context.openFileInput("ADBMobileConfig.json"))
            val variablesToBeTracked: HashMap<String, String> = hashMapOf(
                "appuseraction" to userAction,
                "appvendor" to "MI",
                "appbizunit" to (omniture.bizUnit ?: ""),
                "apppublication" to (omniture.publication ?: ""),
                "appsection" to appSection,
                "apppagename" to appPageName,
                "apppagelevel" to appPageLevel.name,
                "apporientation" to AndroidCommons.getOrientation(context),
                "apptype" to getMarketType(context).name,
                "appsdk" to "4.15.0",
                "appdeviceid" to AndroidCommons.getAndroidId(context),
                "appsubscriber" to if (isSubscribed) "Yes" else "No"
            )
            variablesToBeTracked.putAll(params)
            variablesToBeTracked
        }

    /** Keeps the subscription in the composite until its stream ends. */
    private fun <T> Flowable<T>.subscribeIn(disposables: CompositeDisposable, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // Removal uses delete rather than remove, so the subscriber is taken out of the composite
        // without being disposed.
        val subscriber = object : DisposableSubscriber<T>() {
            override fun onNext(t: T) = onNext(t)
            override fun onError(t: Throwable) { disposables.delete(this); onError(t) }
            override fun onComplete() { disposables.delete(this) }
        }
        // Adding before subscribing matters: if the stream completes synchronously, delete runs
        // inside subscribe and must find the subscriber already there, or it would stay in the
        // composite for good.
        disposables.add(subscriber)
        subscribe(subscriber)
    }

    /**
     * Maps a news id to a FIFO queue of string pairs. The first element is later sent as
     * appcontentsource and the second as appnav.
     */
    private val pendingByNewsId = HashMap<String, Queue<Pair<String, String>>>()

    /**
     * Tracks an action with the omniture sdk [Analytics]
     * Input fields which are not passed default to empty values
     */
    fun trackAction(
        appSection: String = "",
        appPageName: String = "",
        appPageLevel: PageLevel = PageLevel.Other,
        actionName: String = "",
        userAction: String = "",
        params: Map<String, String> = hashMapOf()
    ) {
        // Each call adds a subscription to the composite, which leaves it again once tracked.
        sectionService.omniture
                .zipWith(activeSubscriptionService.checkSubscription(application), ActionSubscriptionCombiner)
                .subscribeIn(disposables, { pair: Pair<Omniture, Boolean> ->
                    Completable.fromAction { Analytics.trackAction(actionName, buildVariables(application, pair.first, appSection, appPageName, appPageLevel, userAction, params, pair.second)) }
                            .subscribeOn(SchedulerProvider.io())
                            .subscribe({ }, {
                                // Failures inside the SDK call land here, including a missing
                                // ADBMobileConfig.json, because openFileInput runs inside
                                // fromAction. Failures of the config or subscription streams go to
                                // Crashlytics instead.
                                LogEntriesService.logError(TAG, "Error in Analytics.", "Error tracking Action: $it")
                            })
                }, { Crashlytics.logException(it) })
    }

    /**
     * Tracks a state with the omniture sdk [Analytics]
     * Input fields which are not passed default to empty values
     */
    fun trackState(
        stateName: String,
        context: Context, appSection: String = "",
        appPageName: String = "",
        appPageLevel: PageLevel = PageLevel.Other,
        actionName: String = "",
        userAction: String = "",
        params: Map<String, String> = hashMapOf()
    ) {
        // zipWith pairs the Omniture value and the subscription value by position, so the SDK is
        // called once for each matched pair.
        sectionService.omniture
                .zipWith(activeSubscriptionService.checkSubscription(context), StateSubscriptionCombiner)
                .subscribeIn(disposables, { pair: Pair<Omniture, Boolean> ->
                    Completable.fromAction {
                        // In buildVariables, params are merged last, so a caller key such as
                        // appsubscriber replaces the computed value.
                        Analytics.trackState(stateName, buildVariables(context, pair.first, appSection, appPageName, appPageLevel, userAction, params, pair.second))
                    }
                            .subscribeOn(SchedulerProvider.io())
                            .subscribe({ }, {
                                LogEntriesService.logError(TAG, "Error in Analytics.", "Error tracking State: $it")
                            })
                }, { Crashlytics.logException(it) })
    }

    /**
     * Collects AppLaunch lifecycle data with the omniture sdk [Config]
     * Input fields which are not passed default to empty values
     */
    fun trackAppLaunch(
        activity: Activity,
        stateName: String,
        context: Context,
        appSection: String = "",
        appPageName: String = "",
        appPageLevel: PageLevel = PageLevel.Other,
        actionName: String = "",
        userAction: String = "",
        params: Map<String, String> = hashMapOf()
    ) {
        // Same pipeline as trackState, but it hands the variables to the SDK's lifecycle
        // collection for the given activity instead of a state call.
        sectionService.omniture
                .zipWith(activeSubscriptionService.checkSubscription(context), LaunchSubscriptionCombiner)
                .subscribeIn(disposables, { pair: Pair<Omniture, Boolean> ->
                    Completable.fromAction { Config.collectLifecycleData(activity, buildVariables(context, pair.first, appSection, appPageName, appPageLevel, userAction, params, pair.second)) }
                            .subscribeOn(SchedulerProvider.io())
                            .subscribe({ }, {
                                LogEntriesService.logError(TAG, "Error in Analytics.", "Error tracking AppLaunch : $it")
                            })
                }, {
                    // Errors from the zipped config or subscription streams are reported here.
                    // Errors from the SDK call itself go to LogEntries.
                    Crashlytics.logException(it)
                })
    }

    /**
     * Reports a story opened directly, with its navigation and content source given by the caller.
     */
    fun trackStoryView(
        context: Context,
        news: News,
        sectionName: String,
        navigation: String,
        contentSource: String,
        appDirectConversion: Int
    ) {
        // The appDirectConversion value passes through unchanged, so -1 leaves appdirectconversion
        // out of the parameters.
        val appStoryParams = createStoryParams(news, navigation, contentSource, appDirectConversion)
        // The story title becomes apppagename, or an empty string when the title is null.
        trackState(
            "story",
            context,
            OmniturePageNames.normalizeSectionName(sectionName),
            news.title ?: "",
            AndroidCommons.getPageLevel(sectionName, true),
            params = appStoryParams
        )
    }

    /**
     * Reports a story reached through metering, using the oldest pending pair queued for this
     * story.
     */
    fun trackStoryFromMetering(context: Context, news: News, appmeter: Option<Int>, appDirectConversion: Int) {
        // poll removes the head of the queue, so each enqueued pair is used for one report. A null
        // id, a missing queue or an empty queue all give null.
        val top = news.id?.let { pendingByNewsId[it] }?.poll()
        // A null head becomes an empty Option, and in that case map never runs and nothing is
        // tracked.
        top.toOption()
                .map {
                    // The pair is read as (first, second). The second element fills appnav and the
                    // first fills appcontentsource.
                    val appStoryParams = createStoryParams(news, it.second, it.first, appDirectConversion)
                    // An absent meter count is sent as an empty string, and a present one as its
                    // decimal text; Some(3) gives "3".
                    appStoryParams["appmeter"] = appmeter.fold({ "" }, { it.toString() })
                    trackState(
                        "story",
                        context,
                        OmniturePageNames.normalizeSectionName(news.showsInSection),
                        news.title ?: "",
                        AndroidCommons.getPageLevel(news.sectionName, true),
                        params = appStoryParams
                    )
                }
    }

    /**
     * Reports a completed Google Play purchase from the paywall.
     */
    fun trackPaywallPurchase(context: Context, newsAnalyticsPayload: Option<NewsAnalyticsPayload>) {
        val params = hashMapOf<String, String>(
                "appdirectconversion" to AndroidCommons.getAppDirectConversion(context).toString()
        )
        // Entries from newsAnalyticsParams are added after appdirectconversion, so a key of the
        // same name there replaces it.
        params.putAll(newsAnalyticsParams(newsAnalyticsPayload, pendingByNewsId))
        // The first two positional arguments are appSection and appPageName, and appPageLevel
        // stays at Other.
        trackAction("Paywall",
                "Paywall: Google Play Payment Options",
                actionName = "apppaywallsubscribe",
                userAction = "Paywall: Google Play Purchase Success",
                params = params)
    }

    /**
     * Page level reported as the apppagelevel variable
     */
    enum class PageLevel {
        /**
         * Each entry is sent by its enum name through apppagelevel; for example, Story is sent as
         * "Story".
         */
        Home,
        Section,
        Story,
        Gallery,
        Video,
        Other
    }

    /**
     * Builds the story-specific parameters that trackStoryView and trackStoryFromMetering pass to
     * trackState.
     */
    private fun createStoryParams(
        news: News,
        appNav: String,
        appContentSource: String,
        appDirectConversion: Int
    ): HashMap<String, String> {
        // The published date is read as whole seconds before formatting; when there is no date,
        // apppubdate is sent as an empty string.
        val pubDate = news.publishedDate?.let { TimeUtils.formatDate(it.toLong()) }
        // A null story id is sent as an empty appstoryid rather than being left out.
        val appStoryParams = hashMapOf<String, String>(
            "stateName" to "story",
            "appstoryid" to (news.id ?: ""),
            "appnav" to appNav,
            "appcontentsource" to appContentSource,
            "appurl" to news.url,
            "apppubdate" to (pubDate ?: ""),
            "appaccesstag" to accessTag(news)
        )
        // -1 means there is no direct conversion to report
        if (appDirectConversion != -1)
        // For example, 3 is stored as "3", while -1 leaves the key absent, so the common variables
        // contain no appdirectconversion.
        appStoryParams["appdirectconversion"] = appDirectConversion.toString()
        return appStoryParams
    }

    /**
     * Queues a pair of strings for a story so that a later trackStoryFromMetering call for the
     * same id can report with it.
     */
    fun enqueuePending(newsId: String, byline: String, nav: String) {
        // The first pair for an id creates a new queue. Later pairs append to the existing queue,
        // and duplicates are kept in arrival order.
        val itemQueue = pendingByNewsId[newsId] ?: LinkedList<Pair<String, String>>()
        itemQueue.offer(Pair(byline, nav))
        pendingByNewsId[newsId] = itemQueue
    }

    /**
     * Navigation sources with their tracked [value]
     */
    enum class AppNav(val value: String) {
        /**
         * Each constant carries the text that gets tracked, for example STORY_TAP carries "Story
         * Tap".
         */
        ON_BOARD("OnBoard"),
        LAUNCH("Launch"),
        REFRESH("Refresh"),
        NAVIGATION("Navigation"),
        ALERT("Alert"),
        SWIPE("Swipe"),
        STORY_TAP("Story Tap")
        ;

        /**
         * Overridden so that string templates and toString callers get the tracked text, "Story
         * Tap" rather than "STORY_TAP".
         */
        override fun toString(): String = value
    }

    /**
     * Combines the [Omniture] variables with a [Boolean] that indicates whether the user has subscribed
     *
     * @return [Pair] of [Omniture] & [Boolean]
     */
    private object ActionSubscriptionCombiner : BiFunction<Omniture, Boolean, Pair<Omniture, Boolean>> {
        /**
         * Wraps the two zipped values unchanged; trackAction reads pair.first as the variables and
         * pair.second as the subscriber flag.
         */
        override fun apply(omnitureVariables: Omniture, isSubscribed: Boolean): Pair<Omniture, Boolean> =
            Pair(omnitureVariables, isSubscribed)
    }

    /**
     * Combines the [Omniture] variables with a [Boolean] that indicates whether the user has subscribed
     *
     * @return [Pair] of [Omniture] & [Boolean]
     */
    private object StateSubscriptionCombiner : BiFunction<Omniture, Boolean, Pair<Omniture, Boolean>> {
        /**
         * Same pairing, used by trackState.
         */
        override fun apply(omnitureVariables: Omniture, isSubscribed: Boolean): Pair<Omniture, Boolean> =
            Pair(omnitureVariables, isSubscribed)
    }

    /**
     * Combines the [Omniture] variables with a [Boolean] that indicates whether the user has subscribed
     *
     * @return [Pair] of [Omniture] & [Boolean]
     */
    private object LaunchSubscriptionCombiner : BiFunction<Omniture, Boolean, Pair<Omniture, Boolean>> {
        /**
         * Same pairing, used by trackAppLaunch.
         */
        override fun apply(omnitureVariables: Omniture, isSubscribed: Boolean): Pair<Omniture, Boolean> =
            Pair(omnitureVariables, isSubscribed)
    }

    companion object
}
