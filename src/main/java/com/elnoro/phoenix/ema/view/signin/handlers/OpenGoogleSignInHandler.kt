/*
 * Launches the Google sign-in screen from a Fragment when a view-state flag is true. The sign-in
 * client comes asynchronously from the Koin-injected GoogleSignInHelper. Its intent is started for
 * a result under SignInFragment.GOOGLE_SIGN_IN_REQUEST_CODE, and the SignInViewModel's Google
 * state is reset. Errors are only logged.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.util.Log
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.elnoro.phoenix.ema.view.signin.SignInFragment
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

object OpenGoogleSignInHandler : KoinComponent {
    /**
     * Resolved lazily from Koin on first use.
     */
    private val googleSignInHelper: GoogleSignInHelper by inject()
    /**
     * Shared by every call because the object is a singleton, and each sign-in request adds one
     * subscription.
     */
    private val disposables = CompositeDisposable()

    fun <V : BaseViewModel> handleGoogleSignInDialog(
        shouldShowGoogleSignInDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            shouldShowGoogleSignInDialog.map { show ->
                signInWithGoogle(fragment, show, viewModel)
                fragment
            }
        }
    }

    private fun <V : BaseViewModel> signInWithGoogle(fragment: Fragment, show: Boolean, viewModel: V) {
        if (show) {
            googleSignInHelper.signInClient()
                .map { it.signInIntent }
                .subscribe({
                    // The result comes back to the fragment's onActivityResult under this request
                    // code. The view model must be a SignInViewModel, or the cast throws.
                    fragment.startActivityForResult(it, SignInFragment.GOOGLE_SIGN_IN_REQUEST_CODE)
                    (viewModel as SignInViewModel).resetGoogleState()
                }, {
                    // A failed client lookup is only logged, and the view model's Google state is
                    // not reset.
                    Log.e(fragment.TAG, it.message, it)
                }).apply { disposables.add(this) }
        }
    }
}
