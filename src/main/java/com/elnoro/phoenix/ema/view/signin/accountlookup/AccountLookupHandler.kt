/*
 * Connects account lookup states to the email-client opener used by the sign-in screens, so lookup
 * reuses that flow.
 */
package com.elnoro.phoenix.ema.view.signin.accountlookup

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.handlers.OpenDefaultEmailClientHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupState

/**
 * Opens the mail app to customer support when the state asks for it.
 */
object AccountLookupHandler : ViewHandler<AccountLookupState> {
    override fun <V : BaseViewModel> AccountLookupState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // The state's defaultEmailClient and formData are passed through together with the context
        // and view model unchanged.
        OpenDefaultEmailClientHandler.handleOpenDefaultEmailClient(defaultEmailClient, formData, context, viewModel)
    }
}
