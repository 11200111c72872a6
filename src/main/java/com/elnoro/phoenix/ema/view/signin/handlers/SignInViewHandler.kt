/*
 * Applies a SignInViewState to the screen by handing each of its fields, together with the same
 * context and view model, to a dedicated handler object. The calls run one after another in the
 * fixed order written, on every perform, whatever the state holds.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.LoadingHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState

internal object SignInViewHandler : ViewHandler<SignInViewState> {
  /**
   * Runs as an extension on the state, so loading, subscription and the other names are read
   * straight from it; context is Either, Left an Activity and Right a Fragment, and each handler
   * picks the side it needs.
   */
  override fun <V : BaseViewModel> SignInViewState.perform(
    context: Either<Activity, Fragment>,
    viewModel: V
  ) {
    LoadingHandler.handleLoading(loading, context, viewModel)
    NavigateToSubscribeHandler.handleNavigateToSubscribe(navigateToSubscribe, context, viewModel)
    NavigateToSettingsHandler.handleNavigateToSettings(navigateToSettings, context, viewModel)
    SubscriptionHandler.handleSubscription(subscription, context, viewModel)
    FormValidationHandler.handleFormValidation(formValidation, context, viewModel)
    ShowConflictErrorDialogHandler.handleShowConflictErrorDialog(conflictErrorDialog, context, viewModel)
    ShowResetPasswordPageHandler.handleShowResetPasswordPage(resetPasswordPage, context, viewModel)
    ClearCredentialsHandler.handleClearCredentials(clearCredentials, context, viewModel)
    ShowAccountNotFoundDialogHandler.handleShowAccountNotFoundDialog(accountNotFoundDialog, context, viewModel)
    OpenGoogleSignInHandler.handleGoogleSignInDialog(googleSignIn, context, viewModel)
    OpenFacebookSignInHandler.handleFacebookSignInDialog(facebookSignIn, context, viewModel)
    // Twitter sign-in and the email client each also receive a fallback field beside the main one,
    // while every other handler takes a single field.
    OpenTwitterSignInHandler.handleTwitterSignIn(twitterSignIn, twitterSignInFallback, context, viewModel)
    ShowDigitalAccessErrorDialogHandler.handleShowDigitalAccessErrorDialog(digitalAccessErrorDialog, context, viewModel)
    OpenDefaultEmailClientHandler.handleOpenDefaultEmailClient(defaultEmailClient, emailClientFallback, context, viewModel)
  }
}
