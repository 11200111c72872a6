/*
 * Keeps the push alerts switch in the settings screen in step with a PushNotificationsState. Only
 * a Fragment context is used, and only when it is a SettingsActivity.GeneralPreferenceFragment;
 * any other fragment is ignored.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.SwitchPreference
import arrow.core.Either
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.PushNotificationsState

/**
 * Class to handle notification permission state change request [PushNotificationsState].
 */
object PushNotificationsStateHandler : ViewHandler<PushNotificationsState> {

    override fun <V : BaseViewModel> PushNotificationsState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            // Sync the push alerts switch with the new state.
            if (it is SettingsActivity.GeneralPreferenceFragment) {
                // The key comes from a string resource; with no matching preference the result is
                // null and nothing changes, while a preference of another type makes the cast
                // throw.
                val preference: SwitchPreference? =
                    it.findPreference(it.getString(R.string.pref_push_alerts)) as SwitchPreference?
                preference?.let { it.isChecked = isEnabled }
            }
        }
    }
}
