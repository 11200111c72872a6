/*
 * Keeps one current PurchaseViewState and changes it only by copying it and passing the copy
 * through publish, which stores it and pushes it to the bound LiveData and to the handler-paired
 * page LiveData together. Loading zips the subscription config with the links, then asks the
 * billing client for the store listings and owned subscriptions, and pairs the configured products
 * with their listings. Purchase outcomes come back on the billing update stream subscribed in
 * init, not through launchFlow, and a verified purchase is linked to the signed-in user when there
 * is one. Each dialog carries a request code: onSignInAction records which code was accepted, and
 * the result callbacks compare against it to choose the next state.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.NetworkInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBilling
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.domain.mpp.MppAccessResult
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.getOwnerActivity
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.DisplayNetworkErrorPerformer
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.PurchaseStateHandler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/**
 * The purchase screen: lists the configured subscription products with their store listings,
 * runs the store's purchase flow, checks the store's signature on the purchase, and links a
 * verified purchase to the signed-in account on the subscription server (or asks a reader who is
 * not signed in to create an account).
 */
class PurchaseViewModel(
        private val subscriptionService: SubscriptionConfigService,
        private val configService: ConfigService,
        private val omnitureService: OmnitureService,
        private val loginService: LoginService,
        private val mppService: MppService,
        private val rxBilling: RxBilling,
        private val securityHelper: SecurityHelper,
        application: Application
) : BaseViewModel(application) {

    private val stateLiveData = MutableLiveData<PurchaseViewState>()
    /**
     * Holds the same states as stateLiveData, each paired with PurchaseStateHandler; publish
     * writes both, so the two never disagree.
     */
    private val pageStateLiveData = MutableLiveData<Pair<PurchaseViewState, ViewHandler<*>>?>()
    /**
     * Written only by publishError, paired with DisplayNetworkErrorPerformer.
     */
    private val errorStateLiveData = MutableLiveData<Pair<PurchaseErrorViewState, ViewHandler<*>>?>()
    /**
     * Holds the billing update subscription, product loads, purchase flows and account linking;
     * disposed only in onCleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * A var because observeNetworkConnectivity swaps in a fresh container each time it is called.
     */
    private var connectivityDisposable = CompositeDisposable()

    /**
     * Content starts hidden until products load; every publish replaces this value, so later
     * states are always copies of it.
     */
    private var currentState = PurchaseViewState(isContentHidden = true)
    /**
     * hasShownError true means the reader closed the message; every connectivity change resets it
     * to false.
     */
    private var errorState = PurchaseErrorViewState(hasShownError = false, shouldShowError = false)
    /**
     * Passed to trackPaywallPurchase; stays None if setNewsPayload is never called.
     */
    private var newsPayload: Option<NewsAnalyticsPayload> = None
    private var resultCode: Int = -1
    /**
     * True while products load or a purchase is under way; it blocks a second launchPurchaseFlow
     * and the reload on reconnect.
     */
    private var isBusy = false
    /** The positive button of the dialog with this request code was clicked. */
    private var acceptedDialog: Option<Int> = None

    /** What the layout binds. */
    val state: LiveData<PurchaseViewState>
        get() = stateLiveData

    /**
     * Observed by the activity (close, create account, settings) and the fragment (loading); a
     * plain LiveData, so both observers get every state.
     */
    val pageState: LiveData<Pair<PurchaseViewState, ViewHandler<*>>?>
        get() = pageStateLiveData

    /** The no-connection message. */
    val subscriptionStateLiveData: LiveData<Pair<PurchaseErrorViewState, ViewHandler<*>>?>
        get() = errorStateLiveData

    /**
     * Seeds the layout with the hidden-content state, then listens to billing updates on the UI
     * thread for the ViewModel's lifetime, so results reach onPurchasesUpdate even after the
     * flow's own subscriber has finished.
     */
    init {
        stateLiveData.value = currentState
        disposables.add(rxBilling.observeUpdates()
                .observeOn(SchedulerProvider.ui())
                .subscribe({ onPurchasesUpdate(it) },
                        { LogEntriesService.logError(TAG, "Billing", "Purchase updates failed: $it") }))
    }

    fun setNewsPayload(payload: NewsAnalyticsPayload) {
        newsPayload = Some(payload)
    }

    /**
     * The app-direct-conversion value the purchase is reported with (-1 when the opener gave none).
     */
    fun setResultCode(code: Int) {
        resultCode = code
    }

    /**
     * First creation of the screen: reports the page, then loads the products.
     */
    fun onFirstCreate() {
        omnitureService.trackState(PAGE_NAME, getApplication(), PAGE_SECTION, PAGE_NAME)
        loadProducts()
    }

    fun observeNetworkConnectivity() {
        // A disposed CompositeDisposable disposes anything added to it afterwards, so the old one
        // is thrown away and a new one created; calling this twice replaces the previous watch
        // instead of stacking a second one.
        connectivityDisposable.dispose()
        connectivityDisposable = CompositeDisposable()
        // distinctUntilChanged passes only changes: connected, connected, lost gives true, false,
        // so a steady connection does not republish.
        connectivityDisposable.add(ReactiveNetwork.observeNetworkConnectivity(getApplication())
                .map { it.state() == NetworkInfo.State.CONNECTED }
                .distinctUntilChanged()
                .observeOn(SchedulerProvider.ui())
                .subscribe({ connected ->
                    // A new loss of connection shows the message again, even if it was closed.
                    errorState = if (connected) {
                        PurchaseErrorViewState(hasShownError = false, shouldShowError = false)
                    } else {
                        PurchaseErrorViewState(hasShownError = false, shouldShowError = true)
                    }
                    publishError()
                    // Retries a failed or empty load once the connection returns, unless a load or
                    // purchase is still running; isNullOrEmpty also covers a null list.
                    if (connected && currentState.subscriptionProductsWithDetails.isNullOrEmpty() && !isBusy) {
                        loadProducts()
                    }
                }, { LogEntriesService.logError(TAG, "Connectivity", it.toString()) }))
    }

    /**
     * The reader closed the no-connection message: it stays closed until the connection changes.
     */
    fun onSignInRequired() {
        // shouldShowError is kept; only the closed mark is set, so the handler can tell a closed
        // message from a new loss.
        errorState = errorState.copy(hasShownError = true)
        publishError()
    }

    fun launchPurchaseFlow(activity: Activity, product: Pair<SubscriptionProduct, SkuDetails>) {
        // A second tap while a load or purchase runs is ignored.
        if (isBusy) return
        omnitureService.trackAction(PAGE_SECTION, PAGE_NAME, actionName = "apppaywallgoogleplay",
                userAction = "Paywall: Google Play Purchase Start",
                params = hashMapOf("appproductid" to product.second.sku))
        // Busy is set before the store flow opens, so the loading indicator shows and further taps
        // are ignored.
        setBusy(true)
        val params = BillingFlowParams.newBuilder().setSkuDetails(product.second).build()
        // Success is ignored here because the result arrives through observeUpdates; only a
        // failure to open the flow is handled, by clearing busy and showing the error dialog.
        disposables.add(rxBilling.launchFlow(activity, params)
                .subscribe({}, { error ->
                    LogEntriesService.logError(TAG, "Billing", "Purchase flow failed: $error")
                    setBusy(false)
                    showDialog(errorDialog(R.string.purchase_error_body, REQUEST_ERROR))
                }))
    }

    /** Back pressed: the activity finishes itself. */
    fun onSubscribeCancel() {
        trackCancel()
    }

    /** Up pressed: the screen closes. */
    fun onPurchaseCancelled() {
        trackCancel()
        // publishOnce, so a recreated screen does not see shouldBeClosed again and close a second
        // time.
        publishOnce(currentState.copy(shouldBeClosed = Some(true)))
    }

    /**
     * Shows the loading indicator again while work is under way (a touch outside the window).
     */
    fun showLoading() {
        // Republishes the current busy flag unchanged, only to show the indicator again.
        publish(currentState.copy(showLoading = Some(isBusy)))
    }

    fun openExternalLink(context: Context, url: String?) {
        // A null or empty URL does nothing; so does a context with no owner activity.
        if (url.isNullOrEmpty()) return
        context.getOwnerActivity()?.let { InAppBrowser.open(url, it) }
    }

    /** The positive button of a dialog. */
    fun onSignInAction(context: Context, requestCode: Int) {
        // Consumed by the result callbacks; showDialog and dismissDialogAnd reset it to None, so a
        // click counts only for the dialog shown last.
        acceptedDialog = Some(requestCode)
    }

    /**
     * A dialog about the purchase went away: a linked purchase closes the screen; after a purchase
     * without an account, the reader creates one or the screen closes.
     */
    fun onDigitalAccessResult(context: Context, requestCode: Int) {
        // Accepted only when the positive button of this same dialog was clicked: for the
        // create-account dialog (7002), a click stores Some(7002) and leads to account creation,
        // while any other dismissal leaves None and closes the screen.
        val accepted = acceptedDialog == Some(requestCode)
        // Codes not listed, such as the already-subscribed one, are ignored here; onSettingsResult
        // handles that one.
        when (requestCode) {
            REQUEST_PURCHASE_COMPLETE -> dismissDialogAnd(currentState.copy(shouldBeClosed = Some(true)))
            REQUEST_CREATE_ACCOUNT -> dismissDialogAnd(
                    if (accepted) currentState.copy(shouldShowCreateAccount = Some(true))
                    else currentState.copy(shouldBeClosed = Some(true)))
            // An error dialog only goes away; the rest of the state is kept.
            REQUEST_ERROR -> dismissDialogAnd(currentState)
        }
    }

    /**
     * The dialog about a subscription the store already holds went away: Settings opens when the
     * reader chose it (this screen stays beneath), else the screen closes.
     */
    fun onSettingsResult(context: Context, requestCode: Int) {
        // Every other dialog's result is ignored, so the settings choice applies only to the
        // already-subscribed dialog.
        if (requestCode != REQUEST_ALREADY_SUBSCRIBED) return
        val accepted = acceptedDialog == Some(requestCode)
        dismissDialogAnd(
                if (accepted) currentState.copy(shouldShowSettings = Some(true))
                else currentState.copy(shouldBeClosed = Some(true)))
    }

    override fun onCleared() {
        disposables.dispose()
        // The connectivity container is separate, so it must be disposed here as well.
        connectivityDisposable.dispose()
        super.onCleared()
    }

    private fun loadProducts() {
        setBusy(true)
        // first(None) yields None when the stream completes without a value, so the zip still
        // succeeds and the screen falls back to defaults.
        val config: Single<Option<SubscriptionConfig>> = subscriptionService.subscriptionConfig.first(None)
        val links: Single<Option<Links>> = configService.links.first(None)
        // Waits for both config and links before querying the store.
        disposables.add(Single.zip(config, links, BiFunction<Option<SubscriptionConfig>, Option<Links>, Pair<Option<SubscriptionConfig>, Option<Links>>> { c, l -> Pair(c, l) })
                .flatMap { (configOption, linksOption) ->
                    val products = configOption.flatMap { it.products }.getOrElse { emptyList() }
                    val productIds = products.mapNotNull { it.productId().orNull() }
                    // alreadySubscribed is true when any owned purchase has the SKU of a
                    // configured product, e.g. owning one of the listed IDs.
                    rxBilling.getSubscriptionSkuDetails(productIds)
                            .zipWith(rxBilling.getSubscriptions(), BiFunction<List<SkuDetails>, List<Purchase>, Loaded> { details, owned ->
                                Loaded(configOption, linksOption, pairWithDetails(products, details),
                                        owned.any { purchase -> purchase.sku in productIds })
                            })
                }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe({ onLoaded(it) }, { error ->
                    LogEntriesService.logError(TAG, "Purchase", "Products failed to load: $error")
                    // Busy is cleared directly because this single publish already turns loading
                    // off, hides the content and shows the load error dialog.
                    isBusy = false
                    publish(currentState.copy(showLoading = Some(false), isContentHidden = true,
                            subscriptionPriceCaption = "",
                            dialogContent = errorDialog(R.string.purchase_load_error_body, REQUEST_ERROR)))
                }))
    }

    private fun onLoaded(loaded: Loaded) {
        // Cleared without its own publish; the publish below carries showLoading false.
        isBusy = false
        val products = loaded.products
        val links = loaded.links.orNull()
        // Built only when the store already holds a configured subscription; otherwise null and
        // the existing dialog is kept.
        val alreadySubscribed = if (loaded.alreadySubscribed) {
            AlertDialogContent(getString(R.string.purchase_already_subscribed_title),
                    getString(R.string.purchase_already_subscribed_body),
                    getString(R.string.purchase_already_subscribed_settings),
                    getString(R.string.purchase_close),
                    true, REQUEST_ALREADY_SUBSCRIBED)
        } else null
        // No paired products hides the content and blanks the caption; a missing market name falls
        // back to the app name.
        publish(currentState.copy(
                showLoading = Some(false),
                productName = loaded.config.flatMap { it.marketName }.getOrElse { getString(R.string.app_name) },
                subscriptionProductsWithDetails = products,
                subscriptionPriceCaption = if (products.isEmpty()) "" else getString(R.string.purchase_price_caption),
                isContentHidden = products.isEmpty(),
                termsOfUseLink = links?.termsOfService,
                privacyPolicyLink = links?.privacyPolicy,
                dialogContent = alreadySubscribed ?: currentState.dialogContent))
    }

    private fun onPurchasesUpdate(update: PurchasesUpdate) {
        // Only the first purchase of a successful update is handled; an empty list just clears
        // busy.
        when (update) {
            is PurchasesUpdate.Success -> update.purchases.firstOrNull()
                    ?.let { onPurchased(it) }
                    ?: setBusy(false)
            is PurchasesUpdate.Canceled -> {
                // The reader left the store's flow without paying: back to the plans.
                omnitureService.trackAction(PAGE_SECTION, PAGE_NAME, actionName = "apppaywallgoogleplay",
                        userAction = "Paywall: Google Play Purchase Cancelled")
                setBusy(false)
            }
            is PurchasesUpdate.Failed -> {
                LogEntriesService.logError(TAG, "Billing", "Purchase failed with code ${update.code}")
                setBusy(false)
                showDialog(errorDialog(R.string.purchase_error_body, REQUEST_ERROR))
            }
        }
    }

    /**
     * The purchase JSON is checked against its signature, with a null signature treated as empty.
     */
    private fun onPurchased(purchase: Purchase) {
        // Only a purchase the store signed counts.
        if (!securityHelper.verifyPurchase(purchase.originalJson, purchase.signature.orEmpty())) {
            LogEntriesService.logError(TAG, "Billing", "Purchase signature did not verify for ${purchase.sku}")
            setBusy(false)
            showDialog(errorDialog(R.string.purchase_verification_error_body, REQUEST_ERROR))
            return
        }
        // Conversion and purchase are reported before linking, so they are recorded even if
        // linking later fails.
        AndroidCommons.setAppDirectConversion(getApplication(), resultCode)
        omnitureService.trackPaywallPurchase(getApplication(), newsPayload)

        // With no stored user, first(None) gives None and linking is skipped; a signed-in user
        // goes through linkToAccount.
        disposables.add(loginService.currentUser.first(None)
                .flatMap { user ->
                    when (user) {
                        is Some -> linkToAccount(user.t, purchase).map { Some(it) as Option<User> }
                        is None -> Single.just(None as Option<User>)
                    }
                }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe({ linkedUser ->
                    isBusy = false
                    // Some means the purchase is linked, so the completion dialog; None means
                    // nobody was signed in, so the create-account dialog.
                    when (linkedUser) {
                        is Some -> showDialog(AlertDialogContent(getString(R.string.purchase_complete_title),
                                getString(R.string.purchase_complete_body), getString(R.string.purchase_ok),
                                null, true, REQUEST_PURCHASE_COMPLETE))
                        is None -> showDialog(AlertDialogContent(getString(R.string.purchase_create_account_title),
                                getString(R.string.purchase_create_account_body),
                                getString(R.string.purchase_create_account_action),
                                getString(R.string.purchase_not_now), true, REQUEST_CREATE_ACCOUNT))
                    }
                }, { error ->
                    LogEntriesService.logError(TAG, "Purchase", "Purchase could not be linked to the account: $error")
                    // Busy is cleared directly, and showDialog then publishes loading off with the
                    // error dialog.
                    isBusy = false
                    showDialog(errorDialog(R.string.purchase_link_error_body, REQUEST_ERROR))
                }))
    }

    /**
     * Validates the purchase with the subscription server for the account, then stores the user
     * with the access the server now reports.
     */
    private fun linkToAccount(user: User, purchase: Purchase): Single<User> =
            mppService.validateGooglePurchase(user, purchase.toAccessResult())
                    .firstOrError()
                    .flatMap { validated ->
                        val sessionToken = validated.sessionToken.getOrElse { user.sessionToken }
                        // The session token from validation is used when the server returned one,
                        // otherwise the user's existing token; doOnSuccess saves the user before
                        // the subscriber sees the result.
                        mppService.getEntitlements(sessionToken, user.accountReference)
                                .firstOrError()
                                .map { access -> user.copy(sessionToken = sessionToken, digitalAccess = access) }
                    }
                    .doOnSuccess { loginService.saveUser(it) }

    /**
     * Each purchase field is wrapped in an Option for the validation request.
     */
    private fun Purchase.toAccessResult() = MppAccessResult(
            orderId.toOption(),
            packageName.toOption(),
            sku.toOption(),
            purchaseTime.toOption(),
            purchaseToken.toOption(),
            signature.toOption())

    /**
     * Keeps the config order and drops products without a matching listing: products A, B, C with
     * listings for C and A give [(A, a), (C, c)].
     */
    private fun pairWithDetails(products: List<SubscriptionProduct>, details: List<SkuDetails>): List<Pair<SubscriptionProduct, SkuDetails>> =
            products.mapNotNull { product ->
                val productId = product.productId().orNull()
                details.firstOrNull { it.sku == productId }?.let { Pair(product, it) }
            }

    private fun trackCancel() {
        omnitureService.trackAction(PAGE_SECTION, PAGE_NAME, actionName = "apppaywallgoogleplay",
                userAction = "Paywall: Google Play Payment Options Cancel")
    }

    /**
     * Error dialogs have a single OK button and no negative button.
     */
    private fun errorDialog(bodyRes: Int, requestCode: Int) = AlertDialogContent(
            getString(R.string.purchase_error_title), getString(bodyRes), getString(R.string.purchase_ok),
            null, true, requestCode)

    /**
     * Every busy change is published, so the indicator follows isBusy.
     */
    private fun setBusy(busy: Boolean) {
        isBusy = busy
        publish(currentState.copy(showLoading = Some(busy)))
    }

    /**
     * Keeps the current busy flag for the indicator while the dialog shows.
     */
    private fun showDialog(dialog: AlertDialogContent) {
        acceptedDialog = None
        publish(currentState.copy(showLoading = Some(isBusy), dialogContent = dialog))
    }

    /**
     * Removes the dialog from the state so it is not shown again after recreation.
     */
    private fun dismissDialogAnd(next: PurchaseViewState) {
        acceptedDialog = None
        publishOnce(next.copy(dialogContent = null))
    }

    /**
     * setValue must run on the main thread; callers reach here from UI-thread code or the UI
     * scheduler.
     */
    private fun publish(state: PurchaseViewState) {
        currentState = state
        stateLiveData.value = state
        pageStateLiveData.value = Pair(state, PurchaseStateHandler)
    }

    /**
     * Publishes a state whose navigation requests are carried out once: the next state no longer
     * holds them, so a recreated screen does not repeat them.
     */
    private fun publishOnce(state: PurchaseViewState) {
        publish(state)
        // Both states are set with setValue, so active observers get the navigation request first;
        // an observer that becomes active later sees only this stripped state.
        publish(state.copy(shouldBeClosed = None, shouldShowCreateAccount = None, shouldShowSettings = None))
    }

    private fun publishError() {
        errorStateLiveData.value = Pair(errorState, DisplayNetworkErrorPerformer)
    }

    /**
     * The results of one load, carried from the background chain to onLoaded.
     */
    private data class Loaded(
            val config: Option<SubscriptionConfig>,
            val links: Option<Links>,
            val products: List<Pair<SubscriptionProduct, SkuDetails>>,
            val alreadySubscribed: Boolean
    )

    private companion object {
        const val PAGE_SECTION = "Paywall"
        const val PAGE_NAME = "Paywall: Google Play Payment Options"
        /**
         * The four request codes are distinct, so the result callbacks can tell the dialogs apart.
         */
        const val REQUEST_PURCHASE_COMPLETE = 7001
        const val REQUEST_CREATE_ACCOUNT = 7002
        const val REQUEST_ALREADY_SUBSCRIBED = 7003
        const val REQUEST_ERROR = 7004
    }
}
