/*
 * Opens the settings screen when the view state asks for it: handleOpenSettings acts only on an
 * activity context whose Option holds true, and starts SettingsActivity.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.settings.SettingsActivity

object OpenSettingsHandler {

    private fun openSettingsIfRequested(activity: Activity, shouldShowSettings: Boolean) {
        if (shouldShowSettings) {
            // Unlike the create-account case, the current activity is not finished, so it stays
            // beneath the settings screen.
            SettingsActivity.start(activity)
        }
    }

    fun <V : BaseViewModel> handleOpenSettings(
        shouldShowSettings: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the activity side is handled
        context.mapLeft { activity ->
            shouldShowSettings.map { shouldShowSettings ->
                openSettingsIfRequested(activity, shouldShowSettings)
            }
            activity
        }
    }
}
