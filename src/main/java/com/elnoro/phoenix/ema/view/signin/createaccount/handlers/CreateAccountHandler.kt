/*
 * Applies create-account states to the activity. The progress overlay follows showProgress and
 * isLoading; a sync prompt starts Google sign-in asynchronously and clears loading whether or not
 * the client could be had; a sign-in request replaces this screen with SignInActivity. Only an
 * Activity context is acted on.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount.handlers

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.kansascity.redzone.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Applies a create-account state to its activity: the progress overlay, the Google sign-in that
 * registers the account (the "sync prompt") and the way to the sign-in screen. The dialog is
 * shown by the binding.
 */
object CreateAccountHandler : ViewHandler<CreateAccountState>, KoinComponent {

    /**
     * Resolved from Koin lazily, on first use.
     */
    private val googleSignInHelper: GoogleSignInHelper by inject()

    /**
     * Holds every sign-in client subscription made by openGoogleSignIn, across all calls.
     */
    private val disposables = CompositeDisposable()

    override fun <V : BaseViewModel> CreateAccountState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        val createAccountViewModel = viewModel as CreateAccountViewModel
        // Only the Activity side acts; a Fragment context passes through untouched.
        context.mapLeft { activity ->
            val progress = showProgress.exists { it } || isLoading
            // Visible when showProgress holds true or isLoading is set; for example showProgress
            // None with isLoading false gives GONE.
            activity.findViewById<View>(R.id.loading_indicator)?.visibility = if (progress) View.VISIBLE else View.GONE
            // Google sign-in opens only for Some(true); None or false do nothing.
            showSyncPrompt.map { show -> if (show) openGoogleSignIn(activity, createAccountViewModel) }
            showSignIn.map { show ->
                if (show) {
                    // Progress is dismissed before leaving; finishing then drops create account
                    // from the back stack.
                    createAccountViewModel.dismissSignInProgress()
                    activity.startActivity(SignInActivity.createIntent(activity))
                    activity.finish()
                }
            }
            // mapLeft must return the Left value.
            activity
        }
    }

    private fun openGoogleSignIn(activity: Activity, viewModel: CreateAccountViewModel) {
        // The client arrives asynchronously and is observed on the main thread, where the sign-in
        // activity is started.
        disposables.add(googleSignInHelper.signInClient()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The code matches the check in CreateAccountActivity.onActivityResult, which
                    // passes the result to the view model.
                    activity.startActivityForResult(it.signInIntent, CreateAccountActivity.GOOGLE_SIGN_IN_REQUEST_CODE)
                    viewModel.clearLoading()
                }, {
                    // Failure is logged, and loading is cleared just as on success.
                    Log.e(activity.TAG, it.message, it)
                    viewModel.clearLoading()
                }))
    }
}
