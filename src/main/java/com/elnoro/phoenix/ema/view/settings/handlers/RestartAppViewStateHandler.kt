/*
 * Restarts the app when it gets a RestartAppEvent for a fragment. It starts the package's launch
 * intent in a new task, clearing the activities above the launched one, and then ends the current
 * process.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.RestartAppEvent

object RestartAppViewStateHandler : ViewHandler<RestartAppEvent> {

    private fun restartApp(context: Context?) {
        val intent = context?.packageManager?.getLaunchIntentForPackage(context.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (context != null && intent != null) {
            context.startActivity(intent)
        }
        // The exit runs even when the context or launch intent is null, so in that case the
        // process ends without being relaunched.
        Runtime.getRuntime().exit(0)
    }

    /**
     * Performs this event in the given [context].
     */
    override fun <V : BaseViewModel> RestartAppEvent.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Arrow's Either.map acts only on the Right side, so nothing happens for an Activity
        // context, and a fragment with no context skips the restart.
        context.map { it.context?.also { fragmentContext -> restartApp(fragmentContext) } }
    }
}
