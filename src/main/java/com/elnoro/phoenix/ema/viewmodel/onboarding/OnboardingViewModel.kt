/*
 * Drives the onboarding screen by keeping one immutable OnboardingState, paired with
 * OnboardingHandlers, in a LiveData that every public method replaces with a modified copy of the
 * current state. Sections and the subscription config are fetched on the io scheduler and applied
 * on the ui scheduler, and their subscriptions are held until onCleared disposes them. The start,
 * sign-in and skip actions each end by setting isActionTaken, after which all three return early.
 * On their committing paths they also mark onboarding as shown and finish the activity. A second
 * LiveData exposes only the state half of the pair.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.apptentive.android.sdk.Apptentive
import com.crashlytics.android.Crashlytics
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.MarketType
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.finishActivity
import com.elnoro.phoenix.ema.util.common.getMarketType
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.onboarding.handlers.OnboardingHandlers
import io.reactivex.disposables.CompositeDisposable

class OnboardingViewModel(
        private val sectionService: ConfigService,
        private val subscriptionService: SubscriptionConfigService,
        private val omnitureService: OmnitureService,
        application: Application) : BaseViewModel(application) {

    /**
     * Assigned with setValue, so it must be written on the main thread; the Rx callbacks that
     * write it observe on the ui scheduler for that reason.
     */
    private val viewState = MutableLiveData<Pair<OnboardingState, ViewHandler<*>>>()

    /**
     * Holds the section and subscription-config subscriptions so onCleared can cancel any still
     * running after the ViewModel is discarded.
     */
    private val disposables = CompositeDisposable()

    private fun trackOnboardingView() {
        omnitureService.trackAction(appSection = "Onboarding", appPageName = "Paywall: Onboarding Not Signed In", actionName = "apponboarding", userAction = "Continue to app")
    }

    /**
     * The section and page name match trackOnboardingView; only the action name differs, and the
     * caller's linkName becomes the userAction.
     */
    private fun trackPaywallAction(linkName: String) {
        omnitureService.trackAction(appSection = "Onboarding", appPageName = "Paywall: Onboarding Not Signed In", actionName = "apppaywallonboarding", userAction = linkName)
    }

    // Falls back to a fresh initial state while nothing has been emitted yet
    private fun currentState(): OnboardingState {
        // Every update builds on this value, so fields not named in a copy call carry over from
        // the last emission. Before the first emission, each call builds new tracker instances.
        return viewState.value?.first
                ?: OnboardingState(type = OnboardingType.NONE, title = String.empty(), flags = OnboardingFlags(false, false, false),
                        omnitureTracker = OmnitureTracker(omnitureService), subscriptionTracker = SubscriptionTracker(omnitureService), neolaneTracker = NeolaneTracker(String.empty()))
    }

    private fun hasSections(sections: List<Section>): Boolean {
        return sections.isNotEmpty()
    }

    /**
     * Caches every fetched section in PhoenixApplication.sections, keyed by name, and makes the
     * first one the default section. An empty list sets hasError instead. If findSections emits an
     * empty Option, map does nothing and no state is emitted.
     */
    fun loadSections() {
        disposables.add(
                sectionService.findSections()
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe({ sectionsOption ->
                            sectionsOption.map { sections ->
                                PhoenixApplication.sections = sections.map { (it.name as String) to it }.toMap()

                                if (hasSections(sections)) {
                                    PhoenixApplication.defaultSectionName = sections.first().name.toString()

                                    // Clears any hasError left by an earlier failed load, for
                                    // example after retryLoadSections succeeds.
                                    viewState.value = Pair(currentState().copy(hasError = false), OnboardingHandlers)
                                } else if (sections.isEmpty()) {
                                    LogEntriesService.logError(TAG, "Failure to Retrieve Sections.", "Empty Sections")

                                    viewState.value = Pair(currentState().copy(hasError = true), OnboardingHandlers)
                                }
                            }
                        }, {
                            // A failed fetch leaves PhoenixApplication.sections and
                            // defaultSectionName as they were and only flags the error.
                            viewState.value = Pair(currentState().copy(hasError = true), OnboardingHandlers)
                        })
        )
    }

    /**
     * The pair is handed to NeolaneUtils only when pushIdentifiers is Some; None does nothing.
     */
    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        pushIdentifiers.map {
            NeolaneUtils.trackNotificationOpening(it)
        }
    }

    fun resetDialogs() {
        viewState.value = Pair(currentState().copy(isDialogShown = false), OnboardingHandlers)
    }

    /**
     * Chooses the onboarding type by market. CORE waits for the subscription config, NICHE goes
     * straight to WELCOME, and any other market leaves the state untouched. The app_launch
     * engagement runs on every call, whatever the market or fetch result.
     */
    fun onCreateView() {
        val marketType = getMarketType(getApplication())

        when (marketType) {
            MarketType.CORE -> {

                disposables.add(subscriptionService.subscriptionConfig
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe({ subscriptionConfigOption ->

                            when (subscriptionConfigOption) {
                                is Some -> {
                                    // Example: active = Some(true) with marketName = None gives
                                    // NEW_CHANGES with an empty title. An active value of None
                                    // counts as false and gives WELCOME.
                                    viewState.value = Pair(currentState().copy(
                                            type = if (subscriptionConfigOption.t.active.getOrElse { false }) OnboardingType.NEW_CHANGES else OnboardingType.WELCOME,
                                            title = subscriptionConfigOption.t.marketName.getOrElse { String.empty() },
                                            isLoading = true), OnboardingHandlers)
                                }
                                is arrow.core.None -> {
                                    // Without a config, the title from the previous state is kept.
                                    viewState.value = Pair(currentState().copy(type = OnboardingType.WELCOME, isLoading = true), OnboardingHandlers)
                                }
                            }
                        }, {
                            // A failure is only logged and reported; no state is emitted, so the
                            // screen keeps whatever state it already had.
                            LogEntriesService.logWithKeys(TAG, LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                                    LogEntriesService.SubscriptionKeys.ERROR to it.toString())

                            Crashlytics.logException(it)
                        }))
            }
            MarketType.NICHE -> viewState.value = Pair(currentState().copy(type = OnboardingType.WELCOME, isDialogShown = false), OnboardingHandlers)
            else -> {
            }
        }

        Apptentive.engage(getApplication(), "app_launch")
    }

    fun onPaywallShown() {
        // Each time the paywall appears, it gets a newly built Omniture tracker rather than the
        // one carried in the state.
        viewState.value = Pair(currentState().copy(isPaywallShown = true, omnitureTracker = OmnitureTracker(omnitureService)), OnboardingHandlers)
    }

    fun setLoading(isLoading: Boolean) {
        viewState.value = Pair(currentState().copy(isLoading = isLoading), OnboardingHandlers)
    }

    fun showSignInPrompt() {
        viewState.value = Pair(currentState().copy(showSignInPrompt = true), OnboardingHandlers)
    }

    fun retryLoadSections() {
        // Resetting isStartClicked first means the next onStartClicked takes the branch that
        // commits the action and finishes the activity.
        viewState.value = Pair(currentState().copy(isStartClicked = false), OnboardingHandlers)
        loadSections()
    }

    fun onStartClicked(context: Context) {
        // Once any of start, sign-in or skip has committed, repeated taps are ignored.
        if (currentState().isActionTaken) return

        AndroidCommons.setOnboardingShown(getApplication(), true)

        trackOnboardingView()

        // With isStartClicked already set, only the paywall flags are cleared and the activity
        // stays open. Otherwise the action is committed with all three flags set and the activity
        // finishes.
        if (currentState().isStartClicked) {

            viewState.value = Pair(currentState().copy(isStartClicked = true, isPaywallShown = false, isPaywallReady = false), OnboardingHandlers)

        } else {

            // This is the only path that sets isPaywallReady to true, and it also swaps in a new
            // subscription tracker.
            viewState.value = Pair(currentState().copy(isActionTaken = true, flags = OnboardingFlags(true, true, true),
                    isPaywallShown = false, isPaywallReady = true, subscriptionTracker = SubscriptionTracker(omnitureService)), OnboardingHandlers)

            finishActivity(context)
        }
    }

    fun onSignInClicked(context: Context) {
        if (currentState().isActionTaken) return

        trackPaywallAction("Paywall: Onboarding Sign in")

        AndroidCommons.setOnboardingShown(context, true)

        // Sign-in is the only action that sets isSigningIn. Of the flags, it sets
        // isSecondaryClicked alone.
        viewState.value = Pair(currentState().copy(isActionTaken = true, flags = OnboardingFlags(isPrimaryClicked = false, isSecondaryClicked = true, isMainActivity = false), isPaywallShown = false, isPaywallReady = false, isSigningIn = true), OnboardingHandlers)

        finishActivity(context)
    }

    fun onSkipClicked(context: Context) {
        if (currentState().isActionTaken) return

        trackPaywallAction("Paywall: Onboarding Skip")

        AndroidCommons.setOnboardingShown(context, true)

        // Unlike start and sign-in, this asks the activity to finish before the committed state is
        // emitted.
        finishActivity(context)

        viewState.value = Pair(currentState().copy(isActionTaken = true, flags = OnboardingFlags(true, true, true),
                isPaywallShown = false, isPaywallReady = false), OnboardingHandlers)

    }

    override fun onCleared() {
        // Cancels any fetch still in flight, so its callbacks cannot write viewState after the
        // ViewModel is cleared.
        disposables.dispose()
        super.onCleared()
    }

    fun getOnboardingViewData(): LiveData<Pair<OnboardingState, ViewHandler<*>>> = viewState

    /**
     * Built once at construction, so every caller shares one mapped LiveData. It re-emits the
     * state half whenever viewState emits, but only while it has an active observer.
     */
    private val stateLiveData: LiveData<OnboardingState> = Transformations.map(viewState) { it.first }

    /**
     * The same LiveData on every call: the bindings ask for it on each rebind.
     */
    fun getStateLiveData(): LiveData<OnboardingState> = stateLiveData
}
