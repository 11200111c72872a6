package com.elnoro.phoenix.ema.viewmodel.signin.reset

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.viewmodel.signin.EmailFormEvent

/**
 * One update of the forgotten-password screen; each Option is one thing for its handler to do.
 */
data class ResetPasswordUiState(
        val shouldBeClosed: Option<Boolean> = None,
        val resetPasswordFormData: Option<ResetPasswordFormData> = None,
        val shouldShowMessageSentDialog: Option<Boolean> = None,
        val shouldShowAccountLookupView: Option<Boolean> = None
)

/**
 * What happens to the error under the email field.
 */
data class ResetPasswordFormData(val events: Option<EmailFormEvent>)
