/*
 * Opens the device's mail app, addressed to the customer support email, when a view-state flag
 * asks for it, then tells the view model the request was handled. handleOpenDefaultEmailClient
 * acts only when the context is a Fragment, the form data is present and the flag is true. It then
 * calls openDefaultEmailClient, which builds a mailto SENDTO intent, launches it through a chooser
 * and notifies a SignInViewModel or an AccountLookupViewModel.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupFormData
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel

object OpenDefaultEmailClientHandler {

    fun <V : BaseViewModel> handleOpenDefaultEmailClient(
        shouldOpenEmailClient: Option<Boolean>,
        accountLookupFormData: Option<AccountLookupFormData>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only a Right (Fragment) context is acted on, and an Activity passes through unchanged. A
        // missing flag counts as false, which empties the form data and skips the call.
        context.map { fragment ->
            accountLookupFormData
                .filter { shouldOpenEmailClient.getOrElse { false } }
                .map { openDefaultEmailClient(fragment, it, viewModel) }
            fragment
        }
    }

    private fun <V : BaseViewModel> openDefaultEmailClient(fragment: Fragment, accountLookupFormData: AccountLookupFormData, viewModel: V) {
        when (accountLookupFormData.customerSupportEmail) {
            is Some -> accountLookupFormData.customerSupportEmail.map { email ->
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(String.format("mailto:%1\$s", email))
                // The chooser tells the user when no app can send mail, where the intent alone throws.
                fragment.startActivity(Intent.createChooser(intent, ""))
                // Other view model types are not notified.
                when (viewModel) {
                    is SignInViewModel -> viewModel.hideAlert()
                    is AccountLookupViewModel -> viewModel.onEmailClientOpened()
                }
            }
            // A missing email is only logged, and no mail app opens and no view model is notified.
            None -> Log.e(fragment.TAG, "Customer support email shouldn't be null")
        }
    }
}
