/*
 * Drives the create-account paywall screen. Every user action or stream result replaces one
 * LiveData pair of CreateAccountState and CreateAccountHandler, and each new state is a copy of
 * the current one. On creation it watches the signed-in user; for a present user it runs the
 * purchase sync chain (account status, Google purchase validation, entitlements, save user), which
 * ends in a success dialog or a fallback dialog. Google sign-in results feed the same chain
 * through social registration. Each dialog carries one of four request codes, and the dialog
 * callbacks branch on them to retry, refresh the session or leave for settings.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SocialAuthService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.finishActivity
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.handlers.CreateAccountHandler
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class CreateAccountViewModel(
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionConfigService,
    private val sectionService: ConfigService,
    private val socialSignInService: SocialAuthService,
    private val userService: LoginService,
    private val mppService: MppService,
    application: Application
) : BaseViewModel(application) {
    /**
     * Each dialog gets one of these as its requestCode, and onDialogPositiveClicked branches on it. The
     * four values must stay distinct.
     */
    private val primaryActionCode = 1
    private val secondaryActionCode = 2
    private val tertiaryActionCode = 3
    private val retryActionCode = 4

    /**
     * Holds everything the view renders. The handler half is always CreateAccountHandler here, so
     * only the state half changes between updates.
     */
    private val state = MutableLiveData<Pair<CreateAccountState, ViewHandler<*>>>()
    /**
     * Collects every subscription started here so that onCleared can dispose of them together.
     */
    private val disposables = CompositeDisposable()

    fun getStateLiveData(): LiveData<Pair<CreateAccountState, ViewHandler<*>>> = state

    /**
     * Exposes only the state half of each pair, for views that don't need the handler.
     */
    val viewData: LiveData<CreateAccountState> = Transformations.map(getStateLiveData()) { it.first }
    /**
     * Falls back to a default CreateAccountState before any value is set, so copy() always has a
     * base. The first line of observeUser reads this before state has a value, so that first
     * update copies the default.
     */
    private val currentStateValue: CreateAccountState
        get() = state.value?.first ?: CreateAccountState()

    init {
        // Runs on construction, so user observation and the progress indicator start before any
        // view callback.
        observeUser()
    }

    private fun observeUser() {
        // Clears any open dialog and shows progress before the user stream emits. When reached
        // from the retry button, this is what closes the retry dialog.
        state.value = Pair(currentStateValue.copy(dialogContent = null, showProgress = true.toOption()), CreateAccountHandler)
        disposables.add(userService
            .currentUser.flatMap {
                when(it) {
                    is None -> Flowable.just(Pair(currentStateValue.copy(showProgress = false.toOption()), CreateAccountHandler))
                    is Some -> syncPurchase(it.t, syncFailedState())
                }
            }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ newState ->
                state.value = newState
            }, {
                // Any error here shows the retry dialog. Its retry code makes onDialogPositiveClicked
                // call observeUser again.
                state.value = syncFailedState()
            }))
    }

    /**
     * Builds the thank-you dialog with the secondary code, so its OK press opens settings and
     * finishes the activity. The body formats marketUrl, so it shows whatever loadData stored by
     * the time this is built.
     */
    private fun successDialogState(): Pair<CreateAccountState, ViewHandler<*>> = Pair(currentStateValue.copy(
        dialogContent = AlertDialogContent(
            title = getString(R.string.create_account_thank_you_dialog_title),
            body = getString(R.string.create_account_thank_you_dialog_message, currentStateValue.marketUrl),
            positiveButton = getString(R.string.sign_in_digital_access_ok_btn),
            isCancelable = false,
            requestCode = secondaryActionCode)),
        CreateAccountHandler)

    /**
     * Builds the retry dialog and keeps progress showing behind it. Its retry code makes the
     * positive button rerun observeUser.
     */
    private fun syncFailedState(): Pair<CreateAccountState, ViewHandler<*>> = Pair(currentStateValue.copy(
        dialogContent = AlertDialogContent(
            title = getString(R.string.failed_sync),
            body = getString(R.string.failed_sync_message),
            positiveButton = getString(R.string.retry),
            isCancelable = false,
            requestCode = retryActionCode),
        showProgress = true.toOption()),
        CreateAccountHandler)

    /**
     * Builds the failure dialog with the tertiary code and hides progress. Its button closes the
     * dialog and refreshes the session.
     */
    private fun createFailedState(): Pair<CreateAccountState, ViewHandler<*>> = Pair(currentStateValue.copy(
        dialogContent = AlertDialogContent(
            title = getString(R.string.create_account_failed_dialog_title),
            body = getString(R.string.create_account_failed_dialog_message, currentStateValue.marketUrl),
            positiveButton = getString(R.string.create_account_failed_dialog_positive_btn_label),
            isCancelable = false,
            requestCode = tertiaryActionCode),
        showProgress = false.toOption()),
        CreateAccountHandler)

    /**
     * Shows progress, then registers with the provider. The Google path passes only the id token,
     * so tokenSecret takes its default.
     */
    private fun signInWithProvider(provider: Provider, token: String, tokenSecret: String = "secret") {
        state.value = Pair(currentStateValue.copy(showProgress = true.toOption()), CreateAccountHandler)
        subscribeSync(socialSignInService.registerWithProvider(provider, token, tokenSecret))
    }

    /**
     * Has the same shape as observeUser's pipeline, but failures end in the create-failed dialog.
     * syncPurchase already turns its own errors into a state, so the error branch here sees
     * failures of the incoming flowable itself.
     */
    private fun subscribeSync(flowable: Flowable<Option<User>>) {
        disposables.add(flowable.flatMap {
            when(it) {
                is None -> Flowable.just(Pair(currentStateValue.copy(showProgress = false.toOption()), CreateAccountHandler))
                is Some -> syncPurchase(it.t, createFailedState())
            }
        }.subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ newState ->
                state.value = newState
            }, {
                LogEntriesService.logException(TAG,
                    it,
                    LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                    LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                )
                trackPaywallEvent("Paywall: Create Account error")
                state.value = createFailedState()
            }))
    }

    /**
     * Every paywall metric shares the same action name, page name and page level. Only the channel
     * varies, and no extra context data is sent.
     */
    private fun trackPaywallEvent(channel: String) {
        omnitureService.trackAction("Paywall", "Paywall: Create Account",
            OmnitureService.PageLevel.Other, "apppaywallsyncaccount", channel, hashMapOf())
    }

    /**
     * Chains account status, Google purchase validation and entitlements, then emits the state to
     * show. The state parameter is the fallback chosen by the caller; it is built when the call is
     * made, so it carries currentStateValue from that moment. The inner onErrorReturn catches
     * entitlement errors and the outer one catches status or validation errors. Both log, track
     * the error and emit the fallback, so failures of these calls reach the subscriber as a state
     * rather than as an error.
     */
    private fun syncPurchase(user: User, state: Pair<CreateAccountState, ViewHandler<*>>) =
        mppService.getAccountStatus().flatMap { purchase ->
            LogEntriesService.logWithKeys(TAG,
                LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync successful",
                LogEntriesService.SubscriptionKeys.OBJECT to "sku: ${purchase.sku}, time: ${purchase.purchaseTime}, " +
                        "sku: ${purchase.sku}, accountReference: ${user.accountReference},"
            )
            // Validation runs on the io scheduler, like the rest of the chain.
            mppService.validateGooglePurchase(user, purchase).subscribeOn(SchedulerProvider.io())
        }.flatMap {
            // Uses the synced user's session token and account reference. The saved user gets the
            // returned access before the success dialog is built.
            mppService.getEntitlements(user.sessionToken, user.accountReference).map { access ->
                userService.saveUser(user.copy(digitalAccess = access))
                trackPaywallEvent("Paywall: Create Account Success")
                successDialogState()
            }.onErrorReturn {
                LogEntriesService.logException(TAG,
                    it,
                    LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                    LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                )
                trackPaywallEvent("Paywall: Create Account error")
                state
            }.subscribeOn(SchedulerProvider.io())
        }.onErrorReturn {
            LogEntriesService.logException(TAG,
                it,
                LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                LogEntriesService.SubscriptionKeys.ERROR to it.toString()
            )
            trackPaywallEvent("Paywall: Create Account error")
            state
        }.subscribeOn(SchedulerProvider.io())

    /**
     * The primary code (the opt-out dialog) also hides the progress that onOptOutClick turned on.
     * Any other code only closes the dialog.
     */
    fun onDialogItemSelected(which: Int) {
        state.value = when(which) {
            primaryActionCode -> Pair(currentStateValue.copy(dialogContent = null, showProgress = false.toOption()), CreateAccountHandler)
            else -> Pair(currentStateValue.copy(dialogContent = null), CreateAccountHandler)
        }
    }

    /**
     * Only the opt-out dialog's negative press is tracked. Every call still leaves for settings
     * and finishes the current activity.
     */
    fun onDialogNegativeClicked(context: Context, which: Int) {
        if(which == primaryActionCode) trackPaywallEvent("Paywall: Catch Screen Maybe later")
        SettingsActivity.start(context)
        finishActivity(context)
    }

    /**
     * Routes by the dialog's request code. Primary closes the opt-out dialog, secondary leaves for
     * settings, tertiary closes the failure dialog and refreshes the session, and retry reruns the
     * whole user observation. Any other code does nothing.
     */
    fun onDialogPositiveClicked(context: Context, which: Int) {
        if(which == primaryActionCode) {
            trackPaywallEvent("Paywall: Catch Screen Sync Now")
            state.value = Pair(currentStateValue.copy(dialogContent = null, showProgress = false.toOption()), CreateAccountHandler)
        } else if (which == secondaryActionCode) {
            SettingsActivity.start(context)
            finishActivity(context)
        } else if (which == tertiaryActionCode) {
            state.value = Pair(currentStateValue.copy(dialogContent = null, showProgress = false.toOption()), CreateAccountHandler)
            userService.refreshSession()
        } else if (which == retryActionCode) {
            observeUser()
        }
    }

    fun onOptOutClick() {
        // Shows the opt-out dialog with the primary code and keeps progress showing until it is
        // answered. The title and body use the market name and URL that loadData stores, so they
        // are filled only after loadData has succeeded.
        state.value = Pair(currentStateValue.copy(dialogContent = AlertDialogContent(
            title = getString(R.string.create_account_optout_dialog_title,
                currentStateValue.marketName),
            body = getString(R.string.create_account_optout_dialog_message, currentStateValue.marketUrl),
            positiveButton = getString(R.string.create_account_optout_dialog_positive_btn_label),
            negativeButton = getString(R.string.create_account_optout_dialog_negative_btn_label),
            isCancelable = false,
            requestCode = primaryActionCode), showProgress = true.toOption()), CreateAccountHandler)
    }

    fun clearLoading() {
        // postValue lets this be called off the main thread. It reads currentStateValue now, and
        // the update is applied later on the main thread.
        state.postValue(Pair(currentStateValue.copy(showSyncPrompt = false.toOption()), CreateAccountHandler))
    }

    fun onGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException on failure. A null account or a null idToken starts no
            // sign-in and leaves the state unchanged.
            task.getResult(ApiException::class.java)?.run {
                idToken?.let { signInWithProvider(Provider.GOOGLE, it) }
            }
        } catch (e: ApiException) {
            // 12501: sign-in canceled by the user
            val notCanceledByUser = e.statusCode != 12501
            trackPaywallEvent("Paywall: Create Account error")
            if (notCanceledByUser) state.value = createFailedState()
            else state.value = Pair(currentStateValue.copy(showProgress = false.toOption()), CreateAccountHandler)
            LogEntriesService.logWithKeys(TAG,
                LogEntriesService.SubscriptionKeys.EVENT to "Failure to SignIn with google",
                LogEntriesService.SubscriptionKeys.ERROR to e.toString()
            )
        }
    }

    fun onLinkClicked(context: Context, url: String) {
        trackPaywallEvent("External Link")
        // The event is tracked before the browser opens, and the URL is passed through unchanged.
        InAppBrowser.open(url, context)
    }

    fun onSignInClicked() {
        trackPaywallEvent("Paywall: Sign In")
        // Only raises the sign-in flag; dismissSignInProgress lowers it again.
        state.value = Pair(currentStateValue.copy(showSignIn = true.toOption()), CreateAccountHandler)
    }

    fun onDialogDismissed(context: Context, which: Int) {
        // Only a positive-button dismissal finishes the activity. BUTTON_POSITIVE is the
        // platform's dialog constant, not one of this class's request codes.
        if(which == DialogInterface.BUTTON_POSITIVE) finishActivity(context)
    }

    fun dismissSignInProgress() {
        // Uses postValue like clearLoading, so it can be called from any thread.
        state.postValue(Pair(currentStateValue.copy(showSignIn = false.toOption()), CreateAccountHandler))
    }

    fun onCreateAccountClicked() {
        trackPaywallEvent("Paywall: Create Account Google")
        disposables.add(subscriptionService
            .subscriptionConfig
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({
                // flatMap on the Option gives Some only when both the config and its client id are
                // present.
                val googleServerClientId = it.flatMap { sub -> sub.googleServerClientId }
                when(googleServerClientId) {
                    is Some -> state.value = Pair(currentStateValue.copy(showProgress = true.toOption(), showSyncPrompt = true.toOption()), CreateAccountHandler)
                    is None -> LogEntriesService.logWithKeys(TAG,
                        LogEntriesService.SubscriptionKeys.EVENT to "Failure to retrieve googleClientId",
                        LogEntriesService.SubscriptionKeys.ERROR to "shouldn't be null"
                    )
                }
            }, {
                // A failed config fetch is only logged. The state is left as it is, so no progress
                // or dialog appears.
                LogEntriesService.logWithKeys(TAG,
                    LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                    LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                )
            }))
    }

    override fun onCleared() {
        // Disposing first stops pending subscription callbacks from writing to state after the
        // ViewModel is cleared.
        disposables.dispose()
        super.onCleared()
    }

    fun onRetryDialogResult(context: Context, which: Int) {
        // Finishes only for the retry code (4); any other code is ignored.
        if(which == retryActionCode) finishActivity(context)
    }

    /**
     * zip pairs the first links value with the first subscription config, and each later pair
     * follows in order.
     */
    fun loadData() {
        disposables.add(Flowable.zip(
            sectionService.links.map {
                // An empty Option throws inside map, which ends the zip with an error. The error
                // branch only logs, so marketName, marketUrl and validation keep their previous
                // values.
                it.getOrElse { throw IllegalStateException("About links must not be empty") }
            }, subscriptionService.subscriptionConfig.map {
                it.getOrElse { throw IllegalStateException("Subscription config must not be empty") }
            }, BiFunction<Links, SubscriptionConfig, Pair<Links, SubscriptionConfig>> { links, subscription -> Pair(links, subscription) })
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ results ->
                state.value = Pair(currentStateValue.copy(
                    marketName = results.second.marketName.getOrElse { "" },
                    marketUrl = results.second.marketUrl.getOrElse { "" },
                    validation = listOf(
                        Pair(PhoenixApplication.instance.getString(R.string.create_account_agreement_privacy_matcher),
                            results.first.privacyPolicy.orEmpty()),
                        Pair(PhoenixApplication.instance.getString(R.string.create_account_agreement_terms_of_service_matcher),
                        results.first.termsOfService.orEmpty())
                    )), CreateAccountHandler)
            }, {
                LogEntriesService.logWithKeys(TAG,
                    LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve About Links or Subscription config",
                    LogEntriesService.SubscriptionKeys.ERROR to it.toString())
            }))
    }

    fun updateTermsAccepted(accepted: Boolean) {
        // Only the checkbox flag changes; progress and dialog stay as they are.
        state.value = Pair(currentStateValue.copy(isTermsChecked = accepted), CreateAccountHandler)
    }

    fun setLoading(show: Boolean) {
        // Setting loading either way also hides the progress indicator.
        state.value = Pair(currentStateValue.copy(isLoading = show, showProgress = false.toOption()), CreateAccountHandler)
    }
}
