/*
 * Turns sign-in actions into SignInViewState updates for the screen. Click handlers record an
 * analytics action, and network work runs on the io scheduler: email and password through
 * mppService, Google and Facebook tokens through socialAuthService, and Twitter through a two-step
 * OAuth exchange whose request secret is held between startTwitterSignIn and onTwitterAuthorized.
 * Every sign-in goes through subscribeSignIn and ends in onSignedIn, onAccountNotFound or
 * onSignInError, which post navigation or a dialog. A dialog's positive button comes back through
 * handleDialogAction with its request code.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

import android.app.Application
import android.os.Looper
import android.content.Context
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.MppDataBundle
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SocialAuthService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterSignInService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.view.signin.handlers.SignInViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupFormData
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException as GoogleApiException
import com.google.android.gms.tasks.Task
import com.kansascity.redzone.R
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

/**
 * Drives the sign-in screen: email and password against the subscription server, Google,
 * Facebook and Twitter through the social sign-in server, forgotten password and customer
 * support. Every update is a fresh SignInViewState paired with SignInViewHandler; its Option
 * fields are one-off commands, its dialog the alert the binding shows.
 */
class SignInViewModel(
        private val omnitureService: OmnitureService,
        private val loginService: LoginService,
        private val socialAuthService: SocialAuthService,
        private val subscriptionConfigService: SubscriptionConfigService,
        private val mppService: MppService,
        private val twitterSignInService: TwitterSignInService,
        application: Application
) : BaseViewModel(application) {

    /**
     * Holds every request subscription; onCleared disposes them so no result is posted after the
     * view model is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each value pairs a state with the handler that renders it; post always pairs it with
     * SignInViewHandler.
     */
    private val state = MutableLiveData<Pair<SignInViewState, ViewHandler<*>>?>()

    val stateUpdates: LiveData<Pair<SignInViewState, ViewHandler<*>>?> = state

    /**
     * Exposes only the state half; a null pair maps to a null state.
     */
    private val viewState: LiveData<SignInViewState> = Transformations.map(state) { it?.first }

    /**
     * The user the last sign-in returned, handed back to settings when the user goes there.
     */
    private var signedInUser: Option<User> = None

    /**
     * The request token and secret from startTwitterSignIn, kept until the Twitter callback and
     * cleared there after one use.
     */
    private var pendingTwitterAuthorization: Option<TwitterAuthorization> = None

    /**
     * Every config emission posts a state carrying only the subscription; failures are only
     * logged.
     */
    init {
        disposables.add(subscriptionConfigService.subscriptionConfig
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ config -> post(SignInViewState(subscription = config)) },
                        { LogEntriesService.logError(TAG, "Subscription config", it.message.toString()) }))
    }

    fun getViewState(): LiveData<SignInViewState> = viewState

    // Set at once on the main thread, so consecutive updates are not merged into the last one.
    private fun post(signInViewState: SignInViewState) {
        val update = Pair(signInViewState, SignInViewHandler)
        // setValue may only be called on the main thread, and the subscriptions below deliver on
        // io threads, so those updates go through postValue instead.
        if (Looper.myLooper() == Looper.getMainLooper()) state.value = update else state.postValue(update)
    }

    private fun track(action: String) {
        omnitureService.trackAction(appSection = "Sign In", appPageName = "Sign In", actionName = "appsignin",
                userAction = action)
    }

    /**
     * Resolves the string ids into an alert. requestCode comes back in handleDialogAction to tell
     * which dialog's button was pressed, and a null negative id leaves negativeButton null.
     */
    private fun dialog(title: Int, body: Int, positive: Int, negative: Int?, requestCode: Int) =
            AlertDialogContent(
                    title = getString(title),
                    body = getString(body),
                    positiveButton = getString(positive),
                    negativeButton = negative?.let { getString(it) },
                    isCancelable = true,
                    requestCode = requestCode)

    /**
     * Access is granted when whichever value digitalAccess holds is non-empty; a null
     * digitalAccess counts as none.
     */
    private fun hasDigitalAccess(user: User): Boolean =
            user.digitalAccess?.fold({ it.isNotEmpty() }, { it.isNotEmpty() }) ?: false

    // A signed-in user with digital access goes back to settings; one without is told so.
    private fun onSignedIn(user: User) {
        // Stored in both cases so openSettings can still hand the user back after the no-access
        // dialog.
        signedInUser = Some(user)
        if (hasDigitalAccess(user)) {
            track("Sign In Success")
            post(SignInViewState(loading = Some(false), navigateToSettings = Some(user)))
        } else {
            track("Sign In No Digital Access")
            post(SignInViewState(loading = Some(false), digitalAccessErrorDialog = Some(true),
                    dialog = dialog(R.string.sign_in_no_digital_access_title, R.string.sign_in_no_digital_access_message,
                            R.string.sign_in_no_digital_access_subscribe, R.string.sign_in_no_digital_access_settings,
                            DIALOG_DIGITAL_ACCESS)))
        }
    }

    private fun onSignInError(error: Throwable) {
        LogEntriesService.logError(TAG, "Sign in", error.toString())
        // Only an ApiException.HttpException carries a status code; any other error, such as a
        // Google failure or an empty answer, gives null and lands in the generic error dialog.
        val code = (error as? ApiException.HttpException)?.cause?.code()
        when (code) {
            // A 401 is treated as a wrong password: the credentials are cleared and the message
            // shows under the password field, with no dialog.
            401 -> post(SignInViewState(loading = Some(false), clearCredentials = Some(true),
                    formValidation = Some(FormValidation(passwordError = Some(getString(R.string.sign_in_wrong_password))))))
            // A 404 is handled like a sign-in that returned no user.
            404 -> onAccountNotFound()
            409 -> post(SignInViewState(loading = Some(false), conflictErrorDialog = Some(true),
                    dialog = dialog(R.string.sign_in_conflict_title, R.string.sign_in_conflict_message,
                            R.string.sign_in_dialog_ok, null, DIALOG_CONFLICT)))
            else -> post(SignInViewState(loading = Some(false),
                    dialog = dialog(R.string.sign_in_error_title, R.string.sign_in_error_message,
                            R.string.sign_in_dialog_ok, null, DIALOG_ERROR)))
        }
    }

    private fun onAccountNotFound() {
        post(SignInViewState(loading = Some(false), accountNotFoundDialog = Some(true),
                dialog = dialog(R.string.sign_in_account_not_found_title, R.string.sign_in_account_not_found_message,
                        R.string.sign_in_account_not_found_create, R.string.sign_in_dialog_cancel, DIALOG_ACCOUNT_NOT_FOUND)))
    }

    private fun subscribeSignIn(signIn: Flowable<Option<User>>) {
        // Loading is shown first; every outcome below, through onSignedIn, onAccountNotFound or
        // onSignInError, posts loading = Some(false).
        post(SignInViewState(loading = Some(true)))
        // Only the first answer counts; an answer that completes without a user is turned into an
        // error, so it still ends in the generic dialog.
        disposables.add(signIn
                .firstElement()
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ user ->
                    when (user) {
                        is Some -> onSignedIn(user.t)
                        None -> onAccountNotFound()
                    }
                }, { onSignInError(it) }, { onSignInError(IllegalStateException("No answer from the sign-in server")) }))
    }

    fun onEmailSignInClick(email: String, password: String) {
        track("Sign In Email")
        // Both fields are checked before any request, so one update can show both errors.
        val emailError = validateEmail(email)
        val passwordError = if (password.isEmpty()) Some(getString(R.string.sign_in_empty_password)) else None
        if (emailError.isDefined() || passwordError.isDefined()) {
            // An absent email error becomes EmailErrorClearedEvent and an absent password error
            // becomes Some(null), so a field that is now valid loses its old error while the other
            // one shows. For example, a blank email with a password clears the password error and
            // shows the empty-email message.
            post(SignInViewState(formValidation = Some(FormValidation(
                    email = Some(emailError.map<EmailFormEvent> { EmailErrorEvent(it) }.getOrElse { EmailErrorClearedEvent }),
                    passwordError = Some(passwordError.orNull())))))
            return
        }
        post(SignInViewState(formValidation = Some(FormValidation(Some(EmailErrorClearedEvent), Some(null)))))
        // The email is trimmed for the request and the stored bundle; the password is used as
        // typed.
        subscribeSignIn(mppService.authenticateWithEmailAndPassword(email.trim(), password)
                .map<Option<User>> { user ->
                    loginService.handleBundle(MppDataBundle(user, email.trim(), password))
                    Some(user)
                })
    }

    private fun validateEmail(email: String): Option<String> = when {
        email.isBlank() -> Some(getString(R.string.sign_in_empty_email))
        !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> Some(getString(R.string.sign_in_invalid_email))
        else -> None
    }

    /**
     * Checks the email when its field loses focus and clears the error when it gains it.
     */
    fun validateEmailInput(text: String, hasFocus: Boolean) {
        // While the field has focus, or when it is empty, any error is cleared; only leaving a
        // non-empty field runs the check, so leaving "abc" shows the invalid-email message.
        val event: EmailFormEvent = if (hasFocus || text.isEmpty()) EmailErrorClearedEvent
        else validateEmail(text).map<EmailFormEvent> { EmailErrorEvent(it) }.getOrElse { EmailErrorClearedEvent }
        post(SignInViewState(formValidation = Some(FormValidation(email = Some(event)))))
    }

    /**
     * Clears the password error while the field is being edited.
     */
    fun validatePasswordInput(text: String, hasFocus: Boolean) {
        // Leaving the field empty posts nothing, so an earlier empty-password error stays until
        // the field is focused or typed in.
        if (hasFocus || text.isNotEmpty()) {
            post(SignInViewState(formValidation = Some(FormValidation(passwordError = Some(null)))))
        }
    }

    fun onForgotPasswordClick() {
        track("Forgot Password")
        post(SignInViewState(resetPasswordPage = Some(true)))
    }

    fun onContactUsClick() {
        track("Contact Us")
        openCustomerSupportEmail()
    }

    fun logPrintSubscriptionRetrieval() {
        track("Print Subscriber Retrieve Digital Account")
        LogEntriesService.logWithKeys(TAG,
                LogEntriesService.SubscriptionKeys.EVENT to "Print subscriber digital account retrieval")
        openCustomerSupportEmail()
    }

    private fun openCustomerSupportEmail() {
        // Reads the config once. A missing config, or a config without a support address, gives
        // None; the state sets defaultEmailClient and carries that address, possibly None, in the
        // fallback form data.
        disposables.add(subscriptionConfigService.subscriptionConfig
                .firstElement()
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ config ->
                    post(SignInViewState(defaultEmailClient = Some(true),
                            emailClientFallback = Some(AccountLookupFormData(config.flatMap { it.customerSupportEmail }))))
                }, { LogEntriesService.logError(TAG, "Customer support email", it.message.toString()) }))
    }

    /**
     * Facebook: the handler opens the Facebook login; its result comes back through the fragment.
     */
    fun onSignInClick() {
        track("Sign In Facebook")
        post(SignInViewState(facebookSignIn = Some(true)))
    }

    fun onGoogleClick() {
        track("Sign In Google")
        post(SignInViewState(googleSignIn = Some(true)))
    }

    fun startTwitterSignIn() {
        track("Sign In Twitter")
        post(SignInViewState(loading = Some(true)))
        // Step one of the OAuth exchange: the request token arrives as a form-encoded body, which
        // is parsed into a map.
        disposables.add(twitterSignInService.sendRequestOAuthToken()
                .firstElement()
                .map { body -> parseFormBody(body.string()) }
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ params ->
                    val token = params["oauth_token"]
                    val secret = params["oauth_token_secret"]
                    // Without both a token and its secret the sign-in cannot continue, so the
                    // handler is told to use its fallback, as on a failed request.
                    if (token == null || secret == null) {
                        post(SignInViewState(loading = Some(false), twitterSignInFallback = Some(true)))
                    } else {
                        // The authorization URL is the twitter_api_url string followed by the
                        // authenticate path and the token; the token and secret are also kept for
                        // the callback.
                        val authorization = TwitterAuthorization(token, secret, getString(R.string.twitter_api_url) + TWITTER_AUTHORIZE_PATH + token)
                        pendingTwitterAuthorization = Some(authorization)
                        post(SignInViewState(loading = Some(false), twitterSignIn = Some(authorization)))
                    }
                }, {
                    LogEntriesService.logError(TAG, "Twitter request token", it.toString())
                    post(SignInViewState(loading = Some(false), twitterSignInFallback = Some(true)))
                }))
    }

    /**
     * The Twitter callback: trades the verifier for an access token and signs in with it.
     */
    fun onTwitterAuthorized(oauthToken: String, oauthVerifier: String) {
        // The secret is used only when the callback's token matches the pending one; otherwise, or
        // with nothing pending, an empty secret is sent.
        val secret = pendingTwitterAuthorization.filter { it.oauthToken == oauthToken }.map { it.oauthTokenSecret }.getOrElse { "" }
        // Cleared before the request so a second callback cannot reuse the same secret.
        pendingTwitterAuthorization = None
        // The access-token response is parsed the same way, and its token and secret go to the
        // social sign-in server; a missing key is sent as an empty string.
        subscribeSignIn(twitterSignInService.sendRequestAccessToken(oauthToken, oauthVerifier, secret)
                .map { body -> parseFormBody(body.string()) }
                .flatMap { params ->
                    socialAuthService.signInWithProvider(Provider.TWITTER, params["oauth_token"].orEmpty(),
                            params["oauth_token_secret"].orEmpty())
                })
    }

    /**
     * Splits a form-encoded body into a map: "oauth_token=ab&oauth_token_secret=c%2Bd&flag" gives
     * oauth_token to "ab" and oauth_token_secret to "c+d", while "flag" has no value and is
     * dropped.
     */
    private fun parseFormBody(body: String): Map<String, String> =
            body.split("&").mapNotNull { pair ->
                val parts = pair.split("=", limit = 2)
                // limit = 2 keeps any further '=' in the value, so "a=b=c" maps a to "b=c"; a
                // repeated key keeps its last value.
                if (parts.size == 2) parts[0] to java.net.URLDecoder.decode(parts[1], "UTF-8") else null
            }.toMap()

    fun onGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws the Google ApiException when the sign-in task failed, which the
            // catch below handles.
            val idToken = task.getResult(GoogleApiException::class.java)?.idToken
            // A result without an id token only hides the loading indicator, since there is
            // nothing to send to the server.
            if (idToken == null) hideLoading() else signInWithProvider(Provider.GOOGLE, idToken, "")
        } catch (e: GoogleApiException) {
            // 12501: sign-in cancelled by the user
            if (e.statusCode == 12501) hideLoading() else onSignInError(e)
        }
    }

    fun onFacebookSignInResult(accessToken: String) {
        signInWithProvider(Provider.FACEBOOK, accessToken, "")
    }

    fun signInWithProvider(provider: Provider, token: String, secret: String) {
        subscribeSignIn(socialAuthService.signInWithProvider(provider, token, secret))
    }

    /**
     * resetGoogleState, clearAlert and hideAlert all post a SignInViewState built with no
     * arguments, replacing the last update and its dialog.
     */
    fun resetGoogleState() {
        post(SignInViewState())
    }

    fun clearAlert() {
        post(SignInViewState())
    }

    fun hideAlert() {
        post(SignInViewState())
    }

    fun hideLoading() {
        post(SignInViewState(loading = Some(false)))
    }

    /**
     * The positive button of the dialog with the given request code.
     */
    fun handleDialogAction(context: Context, requestCode: Int) {
        // The request code picks the action: digital access opens subscribing, and account not
        // found clears the state and opens account creation. The error and conflict dialogs are
        // dismissed by an empty state.
        when (requestCode) {
            DIALOG_DIGITAL_ACCESS -> post(SignInViewState(navigateToSubscribe = Some(true)))
            DIALOG_ACCOUNT_NOT_FOUND -> {
                post(SignInViewState())
                CreateAccountActivity.start(context)
            }
            else -> post(SignInViewState())
        }
    }

    /**
     * Goes back to settings with the signed-in user.
     */
    fun openSettings(context: Context) {
        // signedInUser is None until a sign-in has returned a user.
        post(SignInViewState(navigateToSettings = signedInUser))
    }

    fun onSignInCancel() {
        track("Sign In Cancel")
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Request codes of the four dialogs, matched in handleDialogAction.
     */
    private companion object {
        const val DIALOG_ERROR = 1
        const val DIALOG_ACCOUNT_NOT_FOUND = 2
        const val DIALOG_DIGITAL_ACCESS = 3
        const val DIALOG_CONFLICT = 4
        /**
         * Appended to the twitter_api_url string and followed by the request token.
         */
        const val TWITTER_AUTHORIZE_PATH = "oauth/authenticate?oauth_token="
    }
}
