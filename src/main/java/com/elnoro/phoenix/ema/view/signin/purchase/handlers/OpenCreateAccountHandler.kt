/*
 * Replaces the current activity with the create-account screen when the view state asks for it:
 * handleOpenCreateAccount acts only on an activity context whose Option holds true, starts
 * CreateAccountActivity, then finishes the current activity.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity

object OpenCreateAccountHandler {

    private fun openCreateAccountIfRequested(activity: Activity, shouldShowCreateAccount: Boolean) {
        if (shouldShowCreateAccount) {
            CreateAccountActivity.start(activity)
            // Finishing after the start removes this screen from the back stack, so Back does not
            // return to it.
            activity.finish()
        }
    }

    fun <V : BaseViewModel> handleOpenCreateAccount(
        shouldShowCreateAccount: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the activity side is handled
        context.mapLeft { activity ->
            shouldShowCreateAccount.map { shouldShowCreateAccount ->
                openCreateAccountIfRequested(activity, shouldShowCreateAccount)
            }
            activity
        }
    }

}
