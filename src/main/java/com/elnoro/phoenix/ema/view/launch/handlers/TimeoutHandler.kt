package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.TimeoutState

/**
 * The server error was left unanswered: the app closes instead of waiting on the dialog.
 */
object TimeoutHandler : ViewHandler<TimeoutState> {

    override fun <V : BaseViewModel> TimeoutState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        (viewModel as LaunchViewModel).finishApp()
    }
}
