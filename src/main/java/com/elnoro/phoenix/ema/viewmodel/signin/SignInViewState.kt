package com.elnoro.phoenix.ema.viewmodel.signin

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupFormData

/**
 * One update of the sign-in screen. Each Option is one thing for its handler to do (None: nothing);
 * dialog is the alert the binding shows.
 */
data class SignInViewState(
        val loading: Option<Boolean> = None,
        val navigateToSubscribe: Option<Boolean> = None,
        /**
         * The signed-in user, handed back to the screen that opened sign-in.
         */
        val navigateToSettings: Option<User> = None,
        val subscription: Option<SubscriptionConfig> = None,
        val formValidation: Option<FormValidation> = None,
        val conflictErrorDialog: Option<Boolean> = None,
        val resetPasswordPage: Option<Boolean> = None,
        val clearCredentials: Option<Boolean> = None,
        val accountNotFoundDialog: Option<Boolean> = None,
        val googleSignIn: Option<Boolean> = None,
        val facebookSignIn: Option<Boolean> = None,
        /**
         * The Twitter page where the user authorizes the request token.
         */
        val twitterSignIn: Option<TwitterAuthorization> = None,
        val twitterSignInFallback: Option<Boolean> = None,
        val digitalAccessErrorDialog: Option<Boolean> = None,
        val defaultEmailClient: Option<Boolean> = None,
        val emailClientFallback: Option<AccountLookupFormData> = None,
        val dialog: AlertDialogContent? = null
)

/**
 * Errors to show under the email and password fields; None leaves a field as it is.
 */
data class FormValidation(
        val email: Option<EmailFormEvent> = None,
        val passwordError: Option<CharSequence?> = None
)

/**
 * What happens to the error under an email field.
 */
sealed class EmailFormEvent

/**
 * Shows errorMessage under the email field. It is wrapped in Some inside FormValidation, while
 * None there leaves the field as it is. The forgotten-password screen uses it too.
 */
data class EmailErrorEvent(val errorMessage: CharSequence?) : EmailFormEvent()

/**
 * Removes the error under the email field. It is the fallback when validation finds no error, and
 * it is sent before each request.
 */
object EmailErrorClearedEvent : EmailFormEvent()

/**
 * A Twitter request token and the page to authorize it at.
 */
data class TwitterAuthorization(val oauthToken: String, val oauthTokenSecret: String, val authorizeUrl: String)
