package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideSoftKeyboard

/**
 * Clears the keyboard away for the dialog about an account conflict; the binding shows the dialog itself.
 */
internal object ShowConflictErrorDialogHandler {

    fun <V : BaseViewModel> handleShowConflictErrorDialog(
            conflictErrorDialog: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only a fragment context with Some(true) acts; None or false leaves the keyboard as it
        // is.
        context.map { fragment ->
            conflictErrorDialog.map { show -> if (show) fragment.hideSoftKeyboard() }
            fragment
        }
    }
}
