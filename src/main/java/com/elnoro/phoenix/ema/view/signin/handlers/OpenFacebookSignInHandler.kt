/*
 * Starts the Facebook login flow from a Fragment when a view-state flag is true, asking only for
 * the email read permission, and then clears the sign-in alert.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.facebook.login.LoginManager
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel

object OpenFacebookSignInHandler {

    fun <V : BaseViewModel> handleFacebookSignInDialog(
        shouldShowFacebookSignInDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // An Activity context or an absent flag does nothing, and the mapped results are
        // discarded.
        context.map { fragment ->
            shouldShowFacebookSignInDialog.map { show ->
                signInWithFacebook(fragment, show, viewModel)
                fragment
            }
        }
    }

    private fun <V : BaseViewModel> signInWithFacebook(fragment: Fragment, show: Boolean, viewModel: V) {
        // The view model must be a SignInViewModel here, or the cast throws ClassCastException.
        if (show) {
            // Logging out first clears any current Facebook session before the new login starts.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("email"))
            (viewModel as SignInViewModel).clearAlert()
        }
    }
}
