/*
 * Applies a FormValidation to the sign-in form's email and password input layouts.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.EmailErrorClearedEvent
import com.elnoro.phoenix.ema.viewmodel.signin.EmailErrorEvent
import com.elnoro.phoenix.ema.viewmodel.signin.FormValidation
import com.google.android.material.textfield.TextInputLayout
import com.kansascity.redzone.R

/**
 * Shows or clears the errors under the email and password fields.
 */
internal object FormValidationHandler {

    fun <V : BaseViewModel> handleFormValidation(
            formValidation: Option<FormValidation>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only the Fragment side acts; with no view the block returns and nothing is applied.
        context.map { fragment ->
            formValidation.map { validation ->
                val view = fragment.view ?: return@map
                // Missing layouts are tolerated; the safe calls below then skip them.
                val emailLayout = view.findViewById<TextInputLayout>(R.id.emailInputLayout)
                val passwordLayout = view.findViewById<TextInputLayout>(R.id.passwordInputLayout)
                // An error event sets its message and a cleared event removes it; None leaves the
                // current email error as it is.
                validation.email.map { event ->
                    when (event) {
                        is EmailErrorEvent -> emailLayout?.error = event.errorMessage
                        EmailErrorClearedEvent -> emailLayout?.error = null
                    }
                }
                // Set only when a password error is present; None leaves the current error.
                validation.passwordError.map { passwordLayout?.error = it }
            }
            fragment
        }
    }
}
