package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel

/**
 * Handles "Account Lookup Page" change events and performs page changes as needed
 */
internal object AccountLookupViewHandler {
    /**
     * Handles "Account Lookup Page" change events and performs page changes as needed
     * @param context The context the event is processed in
     * @param viewModel The ViewModel that emitted the event
     */
    internal fun <V : BaseViewModel> handleAccountLookupPage(
        shouldShowAccountLookupView: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V) {

            // Only the lambda's parameter is used: the same Activity is passed to navigate as both
            // the activity that starts the screen and the context for its Intent.
            context.mapLeft { activity ->
                shouldShowAccountLookupView.map {
                    // A false or absent flag leaves the page unchanged. The lambda returns the
                    // activity whether or not it navigated.
                    if (it) navigate(activity, activity, viewModel)
                    activity
                }
            }
    }
}
