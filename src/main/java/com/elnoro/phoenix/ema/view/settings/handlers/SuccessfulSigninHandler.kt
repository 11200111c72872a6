/*
 * Turns a SignedInState into the signed-in layout of the settings screen. perform unwraps the
 * fragment from the Right side of the context and hides the sign-in entry.
 * updateSignedInPreferences then sets the user name as the user entry's title and, from the
 * subscription id and expiration date, picks between the subscribe and manage subscriptions
 * entries. Sign out and user info are shown in every case.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import arrow.core.Either
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SignedInState

/**
 * Handler for the `SignedInState`. Used to change the state of the views on
 * the `SettingsActivity`
 */
internal object SuccessfulSigninHandler :
    ViewHandler<SignedInState> {

    private fun hideSignInPreference(
        fragment: SettingsActivity.GeneralPreferenceFragment
    ) {
        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_sign_in)
        )?.isVisible = false
    }

    /**
     * Finds the four preferences once up front; any that is missing is null, and the safe calls
     * skip its updates.
     */
    private fun updateSignedInPreferences(
        fragment: SettingsActivity.GeneralPreferenceFragment,
        userName: String,
        subscriptionId: String,
        expirationDate: String
    ) {
        val userInfoPref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_user_info)
        )
        val subscribePref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_subscribe)
        )
        val manageSubscriptionPref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_manage_subscriptions)
        )
        val signOutPref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_sign_out)
        )

        userInfoPref?.title = userName

        // A subscription counts as active only when the id is non-empty and the expiration date,
        // read with the given pattern, lies in the future. With a non-empty id and a past
        // expiration, the else branch shows the subscribe prompt and the no-active-subscription
        // summary. An empty id reaches that same result through the outer else.
        if (subscriptionId.isNotEmpty()) {
            if (TimeUtils
                    .isDateInTheFuture(expirationDate, "yyyy-MM-dd'T'HH:mm:ss")
            ) {
                subscribePref?.isVisible = false
                manageSubscriptionPref?.isVisible = true
                userInfoPref?.summary =
                    fragment.getString(R.string.settings_subscription_summary)
            }
            else {
                subscribePref?.isVisible = true
                manageSubscriptionPref?.isVisible = false
                userInfoPref?.summary =
                    fragment.getString(R.string.settings_no_active_subscription_message)
            }
        } else {
            subscribePref?.isVisible = true
            manageSubscriptionPref?.isVisible = false
            userInfoPref?.summary =
                fragment.getString(R.string.settings_no_active_subscription_message)
        }

        // Set after the branches, so a signed-in user always sees their account entry and sign
        // out, whatever the subscription outcome.
        userInfoPref?.isVisible = true
        signOutPref?.isVisible = true
    }

    /**
     * Applies changes to the view
     * @receiver The `SignedInState` to perform
     * @param context The activity or fragment used for handling the UI events
     * @param viewModel The view model of the view
     */
    override fun <V : BaseViewModel> SignedInState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            // Only the settings GeneralPreferenceFragment is accepted; any other fragment makes
            // this cast throw.
            it as SettingsActivity.GeneralPreferenceFragment
            // Runs before the update because updateSignedInPreferences never touches the sign-in
            // entry.
            hideSignInPreference(it)
            updateSignedInPreferences(
                it,
                userName,
                subscriptionId,
                expirationDate
            )
        }
    }
}
