/*
 * Decides where app launch goes next by watching network connectivity and loading sections and the
 * subscription config. Each connectivity result updates `connected`, then either calls
 * loadSections or posts a server-config error. loadSections stores the sections in
 * PhoenixApplication and posts an onboarding, home or error event; its error path picks a fallback
 * from `connected` and whether sections are cached. Every outcome reaches the view as a ViewState
 * paired with a ViewHandler, and every subscription sits in one CompositeDisposable that onCleared
 * disposes. Nothing loads until startConnectivity or observeConnectivity is called.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

import android.app.Application
import android.net.NetworkInfo

import androidx.lifecycle.LiveData

import arrow.core.Option
import arrow.core.getOrElse

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.EventLiveData
import com.elnoro.phoenix.ema.util.common.getMarketType
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.launch.handlers.FinishAppHandler
import com.elnoro.phoenix.ema.view.launch.handlers.ServerConfigErrorDialogHandler
import com.elnoro.phoenix.ema.view.launch.handlers.StartHomeHandler
import com.elnoro.phoenix.ema.view.launch.handlers.StartOnboardingHandler
import com.elnoro.phoenix.ema.view.launch.handlers.TimeoutHandler

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class LaunchViewModel(
        private val sectionService: ConfigService,
        private val subscriptionService: SubscriptionConfigService,
        private val activeSubscriptionService: ActiveSubscriptionService,
        private val omnitureService: OmnitureService,
        application: Application
) : BaseViewModel(application) {
    /**
     * Each event pairs a state with the handler the view applies it with; postValue allows posting
     * from any thread.
     */
    private val events = EventLiveData<Pair<ViewState, ViewHandler<*>>>()
    /**
     * Holds the subscriptions started here so onCleared can stop all of them at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set on the first startTimeout call and never cleared, so one view model gets at most one
     * timeout timer.
     */
    private var timeoutDisposable: Disposable? = null
    /**
     * Starts true, so a load failure before any connectivity result takes the online branch of the
     * error path.
     */
    private var connected = true

    fun getViewEvents(): LiveData<Pair<ViewState, ViewHandler<*>>> {
        return events
    }

    // Emits the timeout event once, after TIMEOUT_TIME seconds
    private fun startTimeout() {
        if (timeoutDisposable != null) {
            return
        }

        // The timer runs on the computation scheduler and posts on the UI scheduler; adding it to
        // disposables cancels a pending timeout when the model is cleared.
        timeoutDisposable = Flowable.timer(TIMEOUT_TIME, TimeUnit.SECONDS)
                .subscribeOn(SchedulerProvider.computation())
                .observeOn(SchedulerProvider.ui())
                .subscribe { events.postValue(TimeoutState to TimeoutHandler) }
                .also { disposables.add(it) }
    }

    /**
     * Passed to AndroidCommons.handleMarketPrompt as a callback; it saves the current version code
     * and resets the onboarding-shown flag to false.
     */
    private fun updateSharedPreferences() {
        AndroidCommons.saveAppVersionCode(getApplication())
        AndroidCommons.setOnboardingShown(getApplication(), false)
    }

    private fun hasSectionItems(sections: List<Section>): Boolean {
        return sections.isNotEmpty()
    }

    /**
     * Public entry point; it only forwards to observeConnectivity.
     */
    fun startConnectivity(forceRefresh: Boolean) {
        observeConnectivity(forceRefresh)
    }

    /**
     * refreshSections calls this with the default false.
     */
    private fun loadSections(forceRefresh: Boolean = false) {
        val sectionFlowable = sectionService.findSections(false)

        // A missing config becomes defaultSubscriptionConfig(), so each pair below always carries
        // a config.
        val subscriptionFlowable = subscriptionService.subscriptionConfig
                .map { it.getOrElse { defaultSubscriptionConfig() } }

        // Every sections emission is paired with each config emission, so one sections result can
        // reach the subscriber more than once.
        disposables.add(sectionFlowable.flatMap { options ->
            subscriptionFlowable.map { options to it }
        }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe({ pair ->
                    val sections = pair.first.getOrElse { emptyList() }

                    // Replaces the global map keyed by section name; with duplicate names, toMap
                    // keeps the later section.
                    PhoenixApplication.sections = sections.map { (it.name as String) to it }.toMap()

                    if (hasSectionItems(sections)) {
                        // The first section in the list becomes the default section.
                        PhoenixApplication.defaultSectionName = sections.first().name.toString()

                        // A true result from the prompt check leads to onboarding and false leads
                        // to home; the active flag comes from the config, or defaultActive() when
                        // absent.
                        if (AndroidCommons.handleMarketPrompt(getApplication(), getMarketType(getApplication()),
                                        pair.second.active.getOrElse { defaultActive() },
                                        forceRefresh, this::updateSharedPreferences)) {
                            events.postValue(OnboardingState(false) to StartOnboardingHandler)
                        } else {
                            events.postValue(StartHomeState(omnitureService) to StartHomeHandler)
                        }
                    } else if (sections.isEmpty()) {
                        // An empty or absent section list is only logged, and no event is posted.
                        LogEntriesService.logError(TAG,
                                "Failure to Retrieve Sections.", "Empty Sections")
                    }
                }, {
                    LogEntriesService.logError(TAG,
                            "Failure to Retrieve Section Data.", "Error launching the app")

                    // Without cached sections (or while online) fall back to onboarding or the server error
                    when {
                        // Here the prompt check gets false as the active flag; if it returns
                        // false, the error dialog is shown and the timeout timer is started.
                        connected || AndroidCommons.hasNoSections() -> {
                            if (AndroidCommons.handleMarketPrompt(getApplication(), getMarketType(getApplication()),
                                            false, forceRefresh, this::updateSharedPreferences)) {
                                events.postValue(OnboardingState(true) to StartOnboardingHandler)
                            } else {
                                events.postValue(ServerConfigErrorState(true)
                                        to ServerConfigErrorDialogHandler)
                                startTimeout()
                            }
                        }

                        // Offline with cached sections still goes home; if neither branch matches,
                        // no event is posted.
                        AndroidCommons.hasSections() -> events.postValue(StartHomeState(omnitureService) to StartHomeHandler)
                    }
                })
        )
    }

    fun observeConnectivity(forceRefresh: Boolean) {
        // A network in CONNECTED state is confirmed with a real internet check, and any other
        // state counts as offline.
        disposables.add(ReactiveNetwork.observeNetworkConnectivity(getApplication())
                .flatMapSingle {
                    if (it.state() == NetworkInfo.State.CONNECTED)
                        ReactiveNetwork.checkInternetConnectivity()
                    else
                        Single.fromCallable { false }
                }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe({
                    // Each emission may call loadSections again and add another subscription. For
                    // example, offline with nothing cached (false, hasNoSections true) shows the
                    // error dialog, while offline with a cache loads sections.
                    connected = it

                    if (!AndroidCommons.hasNoSections() || it)
                        loadSections(forceRefresh)
                    else
                        events.postValue(ServerConfigErrorState(true)
                                to ServerConfigErrorDialogHandler)
                }, {
                    // After onError the stream ends, so later network changes are not observed
                    // until this method is called again.
                    connected = false

                    LogEntriesService.logError(TAG,
                            "Failed to Get Network.", it.message ?: "Check internet connectivity error")

                    // The error dialog is shown only when no sections are cached.
                    if (AndroidCommons.hasNoSections())
                        events.postValue(ServerConfigErrorState(true)
                                to ServerConfigErrorDialogHandler)
                })
        )
    }

    fun finishApp() {
        events.postValue(FinishState to FinishAppHandler)
    }

    fun refreshSections() {
        loadSections()
    }

    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        // Tracking runs only when identifiers are present; an empty Option does nothing.
        pushIdentifiers.map { NeolaneUtils.trackNotificationOpening(it) }
    }

    override fun onCleared() {
        // Disposing stops pending loads, the connectivity stream and the timeout timer before the
        // base class clears.
        disposables.dispose()

        super.onCleared()
    }

    fun startSubscriptionObserver() {
        // The returned subscription is added so onCleared can dispose it.
        disposables.add(activeSubscriptionService.refreshSubscription(getApplication()))
    }

    fun showServerConfigError() {
        // This posts the same dialog as the automatic failure paths, but with false where they
        // pass true.
        events.postValue(ServerConfigErrorState(false)
                to ServerConfigErrorDialogHandler)
    }

    companion object {
        /**
         * In seconds, as startTimeout passes TimeUnit.SECONDS.
         */
        private const val TIMEOUT_TIME = 10L
    }
}
