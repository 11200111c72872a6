/*
 * From an Activity it finishes that activity; from a Fragment it finishes the host activity, or
 * does nothing when the fragment is detached.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.FinishState

/**
 * Closes the launch screen, and with it the app.
 */
object FinishAppHandler : ViewHandler<FinishState> {

    override fun <V : BaseViewModel> FinishState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.fold({ it.finish() }, { it.activity?.finish() })
    }
}
