/*
 * Sends a signed-in user without digital access from the sign-in activity to the purchase screen.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity

/**
 * Opens the purchase screen for a signed-in user without digital access.
 */
internal object NavigateToSubscribeHandler {

    fun <V : BaseViewModel> handleNavigateToSubscribe(
            navigateToSubscribe: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only the Activity side acts, and only for Some(true); resultCode -1 is passed as it
        // stands, and the sign-in activity is not finished, so it stays underneath.
        context.mapLeft { activity ->
            navigateToSubscribe.map { navigate ->
                if (navigate) activity.startActivity(PurchaseActivity.newIntent(activity, resultCode = -1))
            }
            activity
        }
    }
}
