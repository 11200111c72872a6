/*
 * Handles the account-not-found state on the sign-in fragment, leaving the dialog itself to the
 * binding.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.hideSoftKeyboard

/**
 * Reports the unknown account and clears the keyboard away for the dialog; the binding shows the
 * dialog itself.
 */
internal object ShowAccountNotFoundDialogHandler {

    fun <V : BaseViewModel> handleShowAccountNotFoundDialog(
            accountNotFoundDialog: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only the Fragment side acts, and only for Some(true).
        context.map { fragment ->
            accountNotFoundDialog.map { show ->
                if (show) {
                    // The keyboard is hidden so it does not cover the dialog.
                    fragment.hideSoftKeyboard()
                    // Logged under the fragment's TAG; each call with Some(true) logs again.
                    LogEntriesService.logAccountNotFound(fragment.TAG, "No account for the sign-in")
                }
            }
            fragment
        }
    }
}
