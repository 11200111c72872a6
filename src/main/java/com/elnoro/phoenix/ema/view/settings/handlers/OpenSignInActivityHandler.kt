/*
 * Launches SignInActivity from a fragment for a SignInEvent and asks for a result with request
 * code 1000; Activity contexts are skipped by Either.map.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SignInEvent

/**
 * Class to handle navigation to [SignInActivity].
 */
object OpenSignInActivityHandler : ViewHandler<SignInEvent> {

    override fun <V : BaseViewModel> SignInEvent.perform(
        context: Either<Activity, Fragment>, viewModel: V
    ) {
        context.map {
            // A detached fragment has a null context, so nothing starts; otherwise the result
            // arrives in this fragment's onActivityResult.
            it.context?.let { context ->
                it.startActivityForResult(SignInActivity.createIntent(context), 1000)
            }
        }
    }
}
