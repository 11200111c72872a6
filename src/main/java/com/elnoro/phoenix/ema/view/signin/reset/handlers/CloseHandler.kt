package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideSoftKeyboard

/**
 * Handles "Close" change events and performs close as needed
 */
internal object CloseHandler {
    /**
     * Handles "Close" change events and performs close as needed
     * @param context The context the event is processed in
     * @param viewModel The ViewModel that emitted the event
     */
    internal fun <V : BaseViewModel> handleClose(
        shouldBeClosed: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V) {

            context.mapLeft { activity ->
                shouldBeClosed.map { closeActivity(activity, it) }
                activity
            }
    }
    /**
     * A false flag does nothing, so repeated false events never close the activity.
     */
    private fun closeActivity(activity: Activity, shouldClose: Boolean) {
        if (shouldClose) {
            // The keyboard is hidden before the close call, while the activity is still in place
            // to hide it from.
            activity.hideSoftKeyboard()
            androidx.core.app.ActivityCompat.finishAfterTransition(activity)
        }
    }
}
