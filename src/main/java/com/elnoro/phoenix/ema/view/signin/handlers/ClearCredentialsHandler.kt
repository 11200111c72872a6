/*
 * Empties the password field on the sign-in fragment when asked to.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.google.android.material.textfield.TextInputLayout
import com.kansascity.redzone.R

/**
 * Empties the password field after a rejected password.
 */
internal object ClearCredentialsHandler {

    fun <V : BaseViewModel> handleClearCredentials(
            clearCredentials: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Only the Fragment side acts: Some(true) with an attached view and a found layout empties
        // the field; None, false or a missing view do nothing.
        context.map { fragment ->
            clearCredentials.map { clear ->
                if (clear) fragment.view?.findViewById<TextInputLayout>(R.id.passwordInputLayout)?.editText?.setText("")
            }
            fragment
        }
    }
}
