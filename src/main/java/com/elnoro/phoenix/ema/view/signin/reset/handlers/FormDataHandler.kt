package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.google.android.material.textfield.TextInputLayout
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.EmailErrorClearedEvent
import com.elnoro.phoenix.ema.viewmodel.signin.EmailErrorEvent
import com.elnoro.phoenix.ema.viewmodel.signin.reset.ResetPasswordFormData

/**
 * Handles "Form Data" change events and performs view changes as needed (also binds form data to views)
 */
internal object FormDataHandler {
    /**
     * Handles "Form Data" change events and performs view changes as needed
     * @param context The context the event is processed in
     * @param viewModel The ViewModel that emitted the event
     */
    internal fun <V : BaseViewModel> handleFormData(
        resetPasswordFormData: Option<ResetPasswordFormData>,
        context: Either<Activity, Fragment>,
        viewModel: V) {

        context.map { fragment ->
            resetPasswordFormData.map { bindFormData(fragment, it) }
            fragment
        }
    }

    /**
     * Returns the same form data after binding. The error messages are only mirrored into the
     * email input layout.
     */
    private fun bindFormData(
        fragment: Fragment,
        formData: ResetPasswordFormData) =
            formData.apply {
                // fragment.view!! throws if the fragment's view has not been created or was
                // already destroyed, so these events must arrive only while the view exists.
                events.map {
                    // The when has no else branch, so any other event type is silently ignored.
                    // EmailErrorClearedEvent is matched as a single object rather than by type.
                    when (it) {
                        is EmailErrorEvent -> fragment.view!!.findViewById<TextInputLayout>(R.id.emailInputLayout)
                                .let { layout -> layout.error = it.errorMessage }
                        // Setting error to null removes the message shown under the email field.
                        EmailErrorClearedEvent -> fragment.view!!.findViewById<TextInputLayout>(R.id.emailInputLayout)
                                .let { layout -> layout.error = null }
                    }
                }
            }
}
