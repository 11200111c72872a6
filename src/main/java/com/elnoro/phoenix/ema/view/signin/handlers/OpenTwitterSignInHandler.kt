/*
 * Handles the two Twitter outcomes on the sign-in fragment: opening the authorization page, or the
 * unavailable notice.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.TwitterAuthorization
import com.kansascity.redzone.R

/**
 * Opens Twitter's authorization page for the request token; when no token could be had, says
 * that Twitter sign-in is unavailable.
 */
internal object OpenTwitterSignInHandler {

    fun <V : BaseViewModel> handleTwitterSignIn(
            twitterSignIn: Option<TwitterAuthorization>,
            twitterSignInFallback: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only the Fragment side acts. The URL opens in the in-app browser and the alert is then
        // cleared; the cast assumes a SignInViewModel.
        context.map { fragment ->
            twitterSignIn.map { authorization ->
                InAppBrowser.open(authorization.authorizeUrl, fragment.requireContext())
                (viewModel as SignInViewModel).clearAlert()
            }
            // The notice shows only for Some(true) and also clears the alert; if both options are
            // set in one call, both branches run.
            twitterSignInFallback.map { show ->
                if (show) {
                    Toast.makeText(fragment.requireContext(), R.string.sign_in_twitter_unavailable, Toast.LENGTH_LONG).show()
                    (viewModel as SignInViewModel).clearAlert()
                }
            }
            fragment
        }
    }
}
