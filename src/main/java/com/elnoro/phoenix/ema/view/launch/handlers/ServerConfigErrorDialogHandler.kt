/*
 * Shows a dialog the user must answer, because it cannot be cancelled by the back button or by a
 * tap outside it. Its buttons call back into LaunchViewModel, either to load again or to close the
 * app.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.ServerConfigErrorState
import com.kansascity.redzone.R

/**
 * The server config could not be loaded: the user retries or leaves the app.
 */
object ServerConfigErrorDialogHandler : ViewHandler<ServerConfigErrorState> {

    override fun <V : BaseViewModel> ServerConfigErrorState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // The cast fails for any view model other than LaunchViewModel, so this handler works only
        // with the launch screen.
        val launchViewModel = viewModel as LaunchViewModel
        // requireActivity throws for a fragment that is not attached to an activity.
        context.fold({ it }, { it.requireActivity() }).let { activity ->
            AlertDialog.Builder(activity)
                    .setTitle(R.string.server_config_error_title)
                    .setMessage(R.string.server_config_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.server_config_error_retry) { _, _ -> launchViewModel.refreshSections() }
                    .setNegativeButton(R.string.server_config_error_exit) { _, _ -> launchViewModel.finishApp() }
                    .show()
        }
    }
}
