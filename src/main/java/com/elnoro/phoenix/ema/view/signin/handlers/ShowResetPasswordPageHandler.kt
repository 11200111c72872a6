/*
 * Starts ResetPasswordActivity when a sign-in state asks for the reset-password page and the
 * screen is an activity.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.reset.ResetPasswordActivity

/**
 * Opens the forgotten-password screen.
 */
internal object ShowResetPasswordPageHandler {

    fun <V : BaseViewModel> handleShowResetPasswordPage(
            resetPasswordPage: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // mapLeft runs only for an Activity, and the Option map starts the screen only for
        // Some(true); None or Some(false) start nothing.
        context.mapLeft { activity ->
            resetPasswordPage.map { show -> if (show) activity.startActivity(ResetPasswordActivity.newIntent(activity)) }
            activity
        }
    }
}
