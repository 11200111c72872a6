package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.signin.User

/**
 * Ends sign-in and hands the signed-in user back to the screen that opened it: its name, and the
 * name and end date of its first entitlement or subscription ("" when it has none).
 */
internal object NavigateToSettingsHandler {

    /**
     * Extra keys of the result intent; whoever reads the result must use these same strings.
     */
    const val KEY_USER_NAME = "key_user_name"
    const val KEY_DIGITAL_ACCESS_NAME = "key_digital_access_name"
    const val KEY_DIGITAL_ACCESS_EXPIRATION = "key_digital_access_expiration"

    fun <V : BaseViewModel> handleNavigateToSettings(
            navigateToSettings: Option<User>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // The activity side finishes; the fragment side has nothing to do.
        context.mapLeft { activity ->
            navigateToSettings.map { user ->
                activity.setResult(Activity.RESULT_OK, resultFor(user))
                activity.finish()
            }
            activity
        }
    }

    /**
     * Name example: first "Ann" with a blank last name gives "Ann"; both missing or blank gives
     * the email; no email either gives "".
     */
    private fun resultFor(user: User): Intent {
        val name = listOf(user.firstName.getOrElse { "" }, user.lastName.getOrElse { "" })
                .filter { it.isNotBlank() }.joinToString(" ")
                .ifBlank { user.email.getOrElse { "" } }
        // A null digitalAccess or an empty list gives two empty strings; a subscription missing
        // its title or expiry leaves just that half empty.
        val access: Pair<String, String> = user.digitalAccess?.fold({ subscriptions ->
            subscriptions.firstOrNull()?.let { entry ->
                Pair(entry.defaultSubscriptionInfo.flatMap { it.subscriptionTitle }.getOrElse { "" },
                        entry.accountSubscriptionInfo.flatMap { it.expiryDate }.getOrElse { "" })
            }
        }, { entitlements ->
            entitlements.firstOrNull()?.let { Pair(it.name, it.endDate) }
        }) ?: Pair("", "")
        return Intent()
                .putExtra(KEY_USER_NAME, name)
                .putExtra(KEY_DIGITAL_ACCESS_NAME, access.first)
                .putExtra(KEY_DIGITAL_ACCESS_EXPIRATION, access.second)
    }
}
