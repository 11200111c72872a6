/*
 * Finishes the hosting activity when a view state asks for it: handleClose acts only on an
 * activity context and only when the Option holds a value, and only a true value calls finish(),
 * so fragments, empty Options and false leave the screen open.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel

object CloseHandler {

    private fun closeRequestFor(activity: Activity): (Boolean) -> Unit = { shouldBeClosed ->
        finishIfRequested(activity, shouldBeClosed)
    }

    private fun finishIfRequested(activity: Activity, shouldBeClosed: Boolean) {
        if (shouldBeClosed) {
            activity.finish()
        }
    }

    fun <V : BaseViewModel> handleClose(
        shouldBeClosed: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Closing only applies when the screen is hosted by an activity
        context.mapLeft { activity ->
            shouldBeClosed.map(closeRequestFor(activity))
            activity
        }
    }
}
