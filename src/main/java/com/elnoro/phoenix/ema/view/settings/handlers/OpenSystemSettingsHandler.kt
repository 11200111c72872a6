/*
 * Sends the user to this app's notification settings for a SystemSettingsEvent, choosing the
 * intent by Android version. perform passes only the Fragment side of the Either to
 * openNotificationSettings, which builds the intent and starts it for a result with request code
 * 100.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SystemSettingsEvent

/**
 * Class to handle opening of system settings [SystemSettingsEvent].
 */
object OpenSystemSettingsHandler : ViewHandler<SystemSettingsEvent> {


    private fun openNotificationSettings(fragment: Fragment) {
        val intent = Intent()
        val context = fragment.requireContext()
        when {
            // Above API 25, that is API 26 and later, the EXTRA_APP_PACKAGE extra names the app.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            // API 21 to 25 use the same action but with app_package and app_uid extras.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo?.uid)
            }
            else -> {
                // Below API 21 the app details screen is opened through a package: URI built from
                // packageName.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            }
        }
        // The result goes to the fragment's onActivityResult with request code 100.
        fragment.startActivityForResult(intent, 100)
    }

    override fun <V : BaseViewModel> SystemSettingsEvent.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            openNotificationSettings(it)
        }
    }
}
