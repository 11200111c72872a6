/*
 * Drives the story-detail pages that share this view model, and publishes every UI outcome as a
 * StoryDetailState on one LiveData. These outcomes include loading, empty and error screens,
 * comment counts, paywall results and sign-in prompts. Page views and deliberate actions ask
 * PaywallService for a response on the io scheduler and record analytics for the allowed or
 * stopped case while still on that thread. They then switch to the ui scheduler to set an
 * AdVisibilityEvent. Interstitial ads are loaded through InterstitialAdManager and counted when
 * ConfigService reports ads enabled. All Rx subscriptions share one CompositeDisposable, which is
 * released in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Activity.RESULT_OK
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.extensions.fx
import arrow.core.toOption
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.analyticsAppAccessTags
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.NewsTracker
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType.CreateAccountStop
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType.MeteredStop
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType.SubscriberOnlyStop
import io.reactivex.disposables.CompositeDisposable

class SharedStoryDetailViewModel(
    application: Application,
    private val paywallService: PaywallService,
    private val omnitureService: OmnitureService,
    private val interstitialAdsService: InterstitialAdManager,
    private val sectionService: ConfigService
) : BaseViewModel(application) {

    /**
     * Read-only view of stateLiveData; observers get only the latest value, so several postValue
     * calls made before the main thread runs can reach them as one delivery.
     */
    val state: LiveData<StoryDetailState>
        get() = stateLiveData

    private val stateLiveData = MutableLiveData<StoryDetailState>()
    /**
     * Holds every subscription started here, so onCleared can cancel in-flight paywall, config and
     * stop-panel requests together.
     */
    private val disposables = CompositeDisposable()
    var sectionItems: List<Any> = emptyList()
    var pageIndex: Int = 0
    /** The last page view's paywall answer, for a story page that starts observing after it was posted. */
    var lastAdVisibilityEvent: AdVisibilityEvent? = null

    /**
     * Disposes first so that no pending callback sets state after the view model is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * postValue makes this and the other show methods that use it callable from any thread.
     */
    fun showRefreshState() {
        stateLiveData.postValue(LoadingState)
    }

    /**
     * Uses setValue, so it must be called on the main thread, and observers receive the state
     * before it returns.
     */
    fun showCommentCount(url: String, commentCount: Int) {
        stateLiveData.value = FacebookCommentsState(url, commentCount)
    }

    fun showEmptyState() {
        stateLiveData.postValue(ShowEmptyState)
    }

    fun showBackState() {
        stateLiveData.postValue(ErrorState)
    }

    fun showContentState() {
        stateLiveData.postValue(ContentState)
    }

    /**
     * The next-story footer was tapped: the pager moves on to the next story.
     */
    fun showLoading() {
        stateLiveData.postValue(NextStoryState)
    }

    /**
     * The action is deferred: it runs later on the ui scheduler, and only when the paywall allows
     * access.
     */
    fun onDeliberateAction(article: News, action: () -> Unit) {
        article.toOption().fold({}, { checkPaywallWithAction(it, action) })
    }

    /**
     * A null item is ignored; otherwise the answer is also kept in lastAdVisibilityEvent.
     */
    fun onPageViewed(news: News?) {
        news.toOption().fold({}, { checkPaywall(it) })
    }

    fun onFinishSignInFromStopPanel(requestCode: Int, data: Intent?) {
        if (requestCode == RESULT_OK) {
            // Both extras are nullable, and a null Intent leaves both null, so the block below
            // yields nothing.
            val name = data?.getStringExtra("key_digital_access_name")
            val expiration = data?.getStringExtra("key_digital_access_expiration")

            // Succeeds only when both the access name and a valid expiration date are present
            Option.fx {
                val (accessName) = name.toOption()
                // The expiration must satisfy TimeUtils.isDateInTheFuture with this pattern;
                // otherwise the binding short-circuits and the fold takes its empty branch,
                // posting nothing.
                val (accessExpiration) = expiration.toOption()
                    .filter { TimeUtils.isDateInTheFuture(it, "yyyy-MM-dd'T'HH:mm:ss") }
            }.fold({}, { stateLiveData.postValue(AdsUnavailableState(true)) })
        }
    }

    /**
     * Passing adListener means an opened interstitial reports view_ad through engageAdViewed.
     */
    fun loadInterstitialAd(ads: Ads?, sectionName: String) {
        interstitialAdsService.loadInterstitial(
            ads,
            getApplication(),
            isTablet(),
            sectionName,
            adListener
        )
    }

    /**
     * An impression is counted only when the ads config is non-null and enabled is exactly true,
     * so a null or false flag skips counting. Errors are only logged as warnings and leave state
     * unchanged.
     */
    fun countInterstitialImpression(currentSectionTitle: String) {
        disposables.add(
            sectionService.ads
                .observeOn(SchedulerProvider.ui())
                .subscribeOn(SchedulerProvider.io())
                .subscribe(
                    {
                        it?.let {
                            if (it.enabled == true)
                                interstitialAdsService.countImpression(currentSectionTitle, 7)
                        }
                    },
                    { error ->
                        LogEntriesService.logWarning(TAG, "Error loading Adhesion or Interstitial Ad: $error")
                    }
                )
        )
    }

    /**
     * Created during construction, so it exists before any call to loadInterstitialAd.
     */
    private val adListener = object : AdListener() {
        override fun onAdOpened() {
            engageAdViewed()
        }
    }

    fun engageAdViewed() {
        Apptentive.engage(getApplication(), "view_ad")
    }

    /**
     * Same pipeline as checkPaywall, except that it runs action on access and does not store
     * lastAdVisibilityEvent.
     */
    private fun checkPaywallWithAction(news: News, action: () -> Unit) {
        disposables.add(
            paywallService.getPaywallResponse(getApplication(), news)
                .subscribeOn(SchedulerProvider.io())
                .doOnSuccess { response ->
                    if (response.allowAccess) {
                        // This tracking sits in doOnSuccess before observeOn, so it runs on the io
                        // thread and completes before the ui callback.
                        omnitureService.trackStoryFromMetering(
                            getApplication(),
                            news,
                            response.meterCounts,
                            AndroidCommons.getAppDirectConversion(getApplication())
                        )
                        NewsTracker.trackPageView(news, getApplication())
                    } else {
                        // stopPanelType is an Option, so map tracks the stop only when a type is
                        // present; the mapped result is discarded.
                        response.stopPanelType.map { stopPanelType ->
                            trackStopPaywall(
                                news.id.orEmpty(),
                                stopPanelType,
                                news.analyticsAppAccessTags
                            )
                        }
                    }
                }
                .observeOn(SchedulerProvider.ui())
                .subscribe({
                    LogEntriesService.logInfo("Metering", "Response $it")
                    // The action runs before the state is set, so any state it posts itself is
                    // followed by the AdVisibilityEvent.
                    if (it.allowAccess) {
                        action()
                    }
                    // The first argument inverts allowAccess: a blocked story gives true and an
                    // allowed one false.
                    stateLiveData.value = AdVisibilityEvent(
                        !it.allowAccess,
                        news.id.orEmpty(),
                        news.analyticsAppAccessTags,
                        it.stopPanelType
                    )
                },
                    {
                        // On error nothing is posted and action never runs, so the page keeps its
                        // previous state.
                        LogEntriesService.logError(TAG, "Error on view.", it.message.toString())
                    })
        )
    }

    private fun checkPaywall(news: News) {
        disposables.add(
            paywallService.getPaywallResponse(getApplication(), news)
                .subscribeOn(SchedulerProvider.io())
                .doOnSuccess { response ->
                    if (response.allowAccess) {
                        omnitureService.trackStoryFromMetering(
                            getApplication(),
                            news,
                            response.meterCounts,
                            AndroidCommons.getAppDirectConversion(getApplication())
                        )
                        NewsTracker.trackPageView(news, getApplication())
                    } else {
                        response.stopPanelType.map { stopPanelType ->
                            trackStopPaywall(
                                news.id.orEmpty(),
                                stopPanelType,
                                news.analyticsAppAccessTags
                            )
                        }
                    }
                }
                .observeOn(SchedulerProvider.ui())
                .subscribe({
                    LogEntriesService.logInfo("Metering", "Response $it")
                    // Kept as well as set, so a story page that starts observing later can still
                    // read this answer after the LiveData has moved on to other states.
                    lastAdVisibilityEvent = AdVisibilityEvent(
                        !it.allowAccess,
                        news.id.orEmpty(),
                        news.analyticsAppAccessTags,
                        it.stopPanelType
                    )
                    stateLiveData.value = lastAdVisibilityEvent
                },
                    {
                        LogEntriesService.logError(TAG, "Error on view.", it.message.toString())
                    })
        )
    }

     fun trackStopPaywall(newsId: String, type: StopPaywallType, appAccessTags: String) {
        // The when has no else branch, so it compiles only while it covers every StopPaywallType;
        // a new type needs a name here.
        val stopType = when (type) {
            MeteredStop -> {
                "Paywall: Stop"
            }
            is CreateAccountStop -> {
                "Paywall: Create Account Stop"
            }
            is SubscriberOnlyStop -> {
                "Subscriber Only Paywall: Stop"
            }
        }

        // Custom analytics context; an article without an id is reported with an empty story id.
        val contextData = hashMapOf(
            "apppaywallstoryid" to newsId,
            "appaccesstag" to appAccessTags
        )

        // stopType serves both as the tracked state name and as the fourth argument, and is sent
        // under the Paywall section.
        omnitureService.trackState(
            stopType,
            getApplication(),
            "Paywall",
            stopType,
            params = contextData
        )
    }
    /**
     * Re-checks the stop panel for the given type and posts a state only when the answer differs
     * from what the caller already shows.
     */
    fun checkAccess(type: StopPaywallType) {
        disposables.add(
            paywallService.checkStopPanel(getApplication(), type)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                    {
                        it.fold(
                            {
                                // In this branch, a value equal to None posts
                                // AdsUnavailableState(true).
                                if (it == None) {
                                    stateLiveData.value = AdsUnavailableState(true)
                                }
                            },
                            {
                                // The same stop type as requested posts nothing; a different one,
                                // for example CreateAccountStop answered with SubscriberOnlyStop,
                                // posts SignInRequiredState with the new type.
                                if (type != it) {
                                    stateLiveData.value = SignInRequiredState(it)
                                }
                            }
                        )
                    },
                    {
                        // Errors are only logged, so the current stop panel stays as it is.
                        LogEntriesService.logError(TAG, "Error on view.", it.message.toString())
                    }
                )
        )
    }

    /**
     * Unlike onFinishSignInFromStopPanel, no extras are checked: a matching code alone posts
     * AdsUnavailableState(true).
     */
    fun onSignInResult(requestCode: Int) {
        if (requestCode == RESULT_OK) {
            stateLiveData.postValue(AdsUnavailableState(true))
        }
    }
}
