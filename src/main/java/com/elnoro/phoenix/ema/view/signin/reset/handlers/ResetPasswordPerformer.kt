/*
 * Splits a ResetPasswordUiState into four Option fields, each sent to its own handler: close and
 * account lookup act only on an Activity context, form data and the dialog only on a Fragment, and
 * an empty Option does nothing.
 */
package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.reset.ResetPasswordUiState

/**
 * Delegates "Reset Password" UI and DataBinding requests to the proper destination
 */
internal object ResetPasswordPerformer : ViewHandler<ResetPasswordUiState> {
    override fun <V : BaseViewModel> ResetPasswordUiState.perform(
            context: Either<Activity, Fragment>,
            viewModel: V) {

                // Closing does not stop the calls below, which still run on this state.
                CloseHandler.handleClose(shouldBeClosed, context, viewModel)
                FormDataHandler.handleFormData(resetPasswordFormData, context, viewModel)
                MessageSentDialogHandler.handleMessageSentDialog(shouldShowMessageSentDialog, context, viewModel)
                AccountLookupViewHandler.handleAccountLookupPage(shouldShowAccountLookupView, context, viewModel)
            }
}
