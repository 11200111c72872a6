/*
 * Starts CreateAccountActivity for a CreateAccountEvent using the fragment's context. Only the
 * Fragment side of the Either is handled, and requireContext throws if the fragment is not
 * attached to a context.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.viewmodel.settings.CreateAccountEvent

object OpenCreateAccountActivityHandler : ViewHandler<CreateAccountEvent> {

    override fun <V : BaseViewModel> CreateAccountEvent.perform(
        context: Either<Activity, Fragment>, viewModel: V
    ) {
        context.map {
            CreateAccountActivity.start(it.requireContext())
        }
    }
}
