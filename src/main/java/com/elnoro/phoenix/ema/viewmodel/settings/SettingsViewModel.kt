/*
 * Drives the settings screen. setupSettingsView zips four streams (links, subscription config,
 * current user, and Play purchases paired with their SKU details) and turns each combined emission
 * into a SettingsState on the UI thread. The click handlers send analytics through trackEvent. All
 * results reach the view through one EventLiveData, each as a payload paired with the ViewHandler
 * that acts on it. alertsEnabled and hasLocalPurchase are filled by setupSettingsView and read by
 * refreshPushNotificationsState and onSignOutClicked, so those two depend on it having run. Every
 * Rx subscription goes into one CompositeDisposable, which onCleared disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import android.app.Application
import androidx.lifecycle.LiveData
import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.auth.helper.AuthHelper
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.EventLiveData
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.handlers.FinishActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenCreateAccountActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenManageSubscriptionsHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenMessageCenterHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenQualtricsSurveyActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSignInActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSubscribeActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSystemSettingsHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenUrlInBrowserHandler
import com.elnoro.phoenix.ema.view.settings.handlers.PushNotificationsStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.RestartAppViewStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SettingsViewStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SignOutHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SuccessfulSigninHandler
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.gen.rxbilling.client.RxBilling
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import java.util.HashMap

class SettingsViewModel(
    private val authHelper: AuthHelper,
    val userService: LoginService,
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionConfigService,
    private val rxBilling: RxBilling,
    application: Application) : BaseViewModel(application) {

    /**
     * Exposes the mutable EventLiveData as a read-only LiveData, so only this class can push
     * states.
     */
    public fun getViewState(): LiveData<Pair<SettingsViewData, ViewHandler<*>>> = viewStateLiveData

    private val viewStateLiveData = EventLiveData<Pair<SettingsViewData, ViewHandler<*>>>()
    private val disposables = CompositeDisposable()
    /**
     * Last known notification state. refreshPushNotificationsState compares against it so
     * analytics fire only on a change.
     */
    private var alertsEnabled = false
    /**
     * Set only by setupSettingsView's success path; onSignOutClicked reads it, so signing out
     * before that first emission hands on no subscription state.
     */
    private var hasLocalPurchase: Pair<Boolean, SubscriptionType?>? = null

    /**
     * Flowable.zip pairs items by index, so a SettingsState appears only after all four sources
     * have emitted once more. The zip ends as soon as any source completes.
     */
    fun setupSettingsView() {
        alertsEnabled = AndroidCommons.areNotificationsEnabled(getApplication<Application>())

        // Links, config and user arrive as Option values, so an absent value reaches SettingsState
        // as None rather than as an error.
        val aboutLinks = sectionService.links
        val subscriptionDetails = subscriptionService.subscriptionConfig
        val currentUser = userService.currentUser

        // Pairs the list from rxBilling.getSubscriptions() with the list
        // rxBilling.getSubscriptionSkuDetails() returns for the configured
        // product ids; any error here becomes an empty list so the screen still renders.
        val subscriptions = Flowable.zip(
            rxBilling.getSubscriptions().toFlowable(),
            subscriptionService.subscriptionConfig
                .map { it.getOrElse { SubscriptionConfig() }.products }
                .map { products ->
                    products.getOrElse { listOf() }
                        .map { it.productId() }
                        .mapNotNull { it.orNull() }
                }
                .flatMap { rxBilling.getSubscriptionSkuDetails(it).toFlowable() },
            SkuPairZipper
        )
            .onErrorReturnItem(emptyList())

        // subscribeOn(io) subscribes to the sources on an io thread, and observeOn(ui) brings
        // onNext back to the main thread that LiveData.setValue requires.
        val zippedEventFlowable =
            Flowable.zip(aboutLinks,
                subscriptionDetails,
                currentUser,
                subscriptions,
                QuadrupleCombiner
            )
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())

        // Only links, config or user can fail here, because subscriptions already swaps any error
        // for an empty list. Such a failure ends the stream.
        disposables.add(zippedEventFlowable
            .subscribe({ quadruple ->
                fun findReason(input: Pair<Purchase, SkuDetails>) =
                    when (val subscriptionConfig = quadruple.second) {
                        is Some -> subscriptionConfig.t.products.getOrElse { listOf() }
                            .any { input.first.sku == it.productId().getOrElse { "" } }
                        is None -> false
                    }
                // Newest matching purchase, only kept while no user is signed in
                val validSubscriptionWithoutAccount = quadruple
                    .fourth
                    .filter { findReason(it) }
                    .maxByOrNull { it.first.purchaseTime }
                    .takeIf { quadruple.third.isEmpty() }
                // The first value says whether a matching purchase exists while signed out. The
                // second is SubscriptionType.fromName of that purchase's subscriptionPeriod, or of
                // null when there is none.
                val foo = validSubscriptionWithoutAccount.toOption().isDefined() to
                        SubscriptionType.fromName(validSubscriptionWithoutAccount?.second?.subscriptionPeriod)


                // Same test as findReason: a purchase matches when its sku equals the productId of
                // a configured product. With config None nothing matches, so both foo and bar
                // start with false.
                fun findReason2(input: Pair<Purchase, SkuDetails>) =
                    when (val subscriptionConfig = quadruple.second) {
                        is Some -> subscriptionConfig.t.products.getOrElse { listOf() }
                            .any { input.first.sku == it.productId().getOrElse { "" } }
                        is None -> false
                    }
                // Newest matching purchase whatever the sign-in state. For example, two matching
                // purchases with purchaseTime 100 and 200 yield the one at 200.
                val validSubscription = quadruple
                    .fourth
                    .filter { findReason2(it) }
                    .maxByOrNull { it.first.purchaseTime }
                // bar differs from foo only when a user is signed in: foo then drops the purchase,
                // but bar keeps it.
                val bar = validSubscription.toOption().isDefined() to
                        SubscriptionType.fromName(validSubscription?.second?.subscriptionPeriod)

                // Overwritten on every emission, so onSignOutClicked sees the latest purchase
                // state.
                hasLocalPurchase = bar



                // bar.first is passed on its own as a plain flag, alongside the full foo and bar
                // pairs. The QA flag is read again for each emission.
                val s =
                    SettingsState(alertsEnabled, quadruple.first, quadruple.second, quadruple.third, bar.first, foo, bar, AndroidCommons.isQaEnvironment(getApplication<Application>()))
                // value is set directly, not posted, because observeOn(ui) has already moved this
                // callback to the main thread.
                viewStateLiveData.value = s to SettingsViewStateHandler
            },
                {
                    // Failures are only logged. No state is posted, so the view keeps what it last
                    // showed and gets no updates until setupSettingsView runs again.
                    LogEntriesService
                        .logWithKeys(
                            this.TAG, LogEntriesService.SubscriptionKeys.EVENT
                                    to "Failure to retrieve about links, subscription status or product details",
                            LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                        )
                }))
    }

    /**
     * Disposing first stops pending streams from posting to this ViewModel's LiveData after it is
     * cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Tracks Alerts On or Off only when the state has changed since the last read, but always
     * posts the current state. postValue lets this run from any thread.
     */
    fun refreshPushNotificationsState() {
        val enabled = AndroidCommons.areNotificationsEnabled(getApplication<Application>())
        if (alertsEnabled != enabled) {
            alertsEnabled = enabled
            if (alertsEnabled) {
                trackEvent("Alerts On", "appsettings", mapOf("appnav" to "Navigation"))
            } else {
                trackEvent("Alerts Off", "appsettings", mapOf("appnav" to "Navigation"))
            }
        }
        viewStateLiveData.postValue(PushNotificationsState(alertsEnabled) to PushNotificationsStateHandler)
    }

    /**
     * The QA switch runs on io, then a restart event carrying the new flag is posted. On failure,
     * ErrorLogger only logs and no event is sent.
     */
    fun setQaEnvironment(enable: Boolean) {
        disposables.add(AndroidCommons.setQaEnvironment(
            getApplication<Application>(),
            enable
        ).subscribeOn(SchedulerProvider.io())
            .subscribe(Action {
                viewStateLiveData.postValue(RestartAppEvent(enable) to RestartAppViewStateHandler)
            }, ErrorLogger))
    }

    // Event handlers
    fun onSignInClicked() {
        // Each paywall click logs analytics first, then posts an event paired with the handler
        // that opens the matching screen.
        trackEvent("Paywall: Sign in")
        viewStateLiveData.postValue(SignInEvent to OpenSignInActivityHandler)
    }

    fun onSubscribeClicked() {
        trackEvent("Paywall: Subscribe")
        viewStateLiveData.postValue(SubscribeEvent to OpenSubscribeActivityHandler)
    }

    /**
     * The SignOutState is posted before signOut and logOutUser run. The view therefore gets the
     * purchase state even if the logout later fails.
     */
    fun onSignOutClicked() {
        trackEvent("Paywall: Sign Out")
        // fromCallable runs all three steps on io. The value logOutUser returns becomes the
        // Single's result, and the success callback ignores it.
        disposables.add(Single.fromCallable {
            viewStateLiveData.postValue(SignOutState(hasLocalPurchase.toOption()) to SignOutHandler)
            authHelper.signOut()
            userService.logOutUser()
        }.subscribeOn(SchedulerProvider.io())
            .subscribe({
                LogEntriesService
                    .logWithKeys(TAG, LogEntriesService.SubscriptionKeys.EVENT to "Sign out success")
                // The edition JWT token is reset only after a successful logout; the error path
                // leaves it as it was.
                AndroidCommons.setEditionJwtToken(getApplication<Application>(), "")
            }, {
                LogEntriesService
                    .logWithKeys(TAG, LogEntriesService.SubscriptionKeys.EVENT to "Sign out error", LogEntriesService.SubscriptionKeys.ERROR to it.toString())
            }))
    }

    fun onCreateAccountClicked() {
        trackEvent("Paywall: Sign in/Create Account")
        viewStateLiveData.postValue(CreateAccountEvent to OpenCreateAccountActivityHandler)
    }

    /**
     * Only relays the given strings to the view; nothing here checks them or touches userService.
     */
    fun onSignInSuccess(userName: String, subscriptionName: String, subscriptionExpiryDate: String) {
        viewStateLiveData.postValue(SignedInState(userName, subscriptionName, subscriptionExpiryDate) to SuccessfulSigninHandler)
    }

    /**
     * Unlike the paywall actions, message center, close, survey and system-settings clicks post
     * without tracking.
     */
    fun onMessageCenterClicked() {
        viewStateLiveData.postValue(MessageCenterEvent to OpenMessageCenterHandler)
    }

    fun onCloseClicked() {
        viewStateLiveData.postValue(CloseEvent to FinishActivityHandler)
    }

    fun onSurveyClicked() {
        viewStateLiveData.postValue(SurveyEvent to OpenQualtricsSurveyActivityHandler)
    }

    fun onManageSubscriptionsClicked() {
        trackEvent("Paywall: Manage Google Play Subscription")
        viewStateLiveData.postValue(ManageSubscriptionsEvent to OpenManageSubscriptionsHandler)
    }

    /**
     * The browser handler gets the url as returned by OmniturePageNames.appendVisitorId, not the
     * raw url. The title passes through unchanged.
     */
    fun onExternalLinkClicked(url: String, title: String) {
        val pageName = OmniturePageNames.appendVisitorId(url)
        trackEvent("External Link", "appexternallink", mapOf("appnav" to "Navigation"))
        viewStateLiveData.postValue(ExternalLinkEvent(pageName, title) to OpenUrlInBrowserHandler)
    }

    fun onSystemSettingsClicked() {
        viewStateLiveData.postValue(SystemSettingsEvent to OpenSystemSettingsHandler)
    }

    // Private methods
    private fun trackEvent(
        eventName: String,
        pageName: String = "appsettings",
        pageProperties: Map<String, String> = HashMap()
    ) {
        // Screen and section are both fixed to Settings. pageName is sent as actionName and
        // eventName as userAction, with appsettings and an empty map as defaults.
        omnitureService.trackAction("Settings", "Settings", actionName = pageName, userAction = eventName, params = pageProperties)
    }
}
