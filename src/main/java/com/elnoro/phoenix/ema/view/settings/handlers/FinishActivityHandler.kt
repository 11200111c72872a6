/*
 * Finishes the hosting activity for a CloseEvent; Either.map runs only on the Fragment side, so an
 * Activity context, or a fragment with no attached activity, changes nothing.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.CloseEvent

/**
 * Class to handle closing the activity that hosts the fragment.
 */
object FinishActivityHandler : ViewHandler<CloseEvent> {

    override fun <V : BaseViewModel> CloseEvent.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            it.activity?.finish()
        }
    }
}
