/*
 * Turns a SignOutState into preference visibility changes on the settings screen. perform takes
 * the fragment from the Right side of the context and branches on the optional subscription state.
 * Absent state, or a present but inactive subscription, leads to applySignedOutState, which hides
 * the signed-in entries and then shows sign-in and subscription management. An active subscription
 * is handed to SettingsViewStateHandler.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import arrow.core.None
import arrow.core.Either
import arrow.core.Some
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SignOutState

/**
 * Handler for the SignOutState. Used to change the state of the views on
 * the `SettingsActivity`
 */
internal object SignOutHandler :
    ViewHandler<SignOutState> {

    /**
     * The pair holds an active flag and an optional type; the two when branches cover both Boolean
     * values, so exactly one runs.
     */
    private fun applySubscriptionState(
        fragment: SettingsActivity.GeneralPreferenceFragment,
        subscriptionState: Pair<Boolean, SubscriptionType?>
    ) {
        val (subscriptionActive, subscriptionType) = subscriptionState
        when {
            subscriptionActive -> {
                SettingsViewStateHandler
                    .showSubscriptionNoAccount(fragment, subscriptionType)
            }
            !subscriptionActive -> {
                applySignedOutState(fragment)
            }
        }
    }

    /**
     * Looks up each of the five entries by its key string resource; a key with no matching
     * preference yields null and the safe call skips it instead of failing.
     */
    private fun hideSignedInPreferences(
        fragment: SettingsActivity.GeneralPreferenceFragment
    ) {
        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_user_info)
        )?.isVisible = false

        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_manage_subscriptions)
        )?.isVisible = false

        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_sign_out)
        )?.isVisible = false

        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_subscribe)
        )?.isVisible = false

        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_create_account)
        )?.isVisible = false
    }

    private fun applySignedOutState(
        fragment: SettingsActivity.GeneralPreferenceFragment
    ) {
        // Must run before showSignInPreferences: manage subscriptions is hidden here and shown
        // again there, so swapping the calls would leave it hidden.
        hideSignedInPreferences(fragment)
        showSignInPreferences(fragment)
    }

    private fun showSignInPreferences(
        fragment: SettingsActivity.GeneralPreferenceFragment
    ) {
        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_sign_in)
        )?.isVisible = true

        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_manage_subscriptions)
        )?.isVisible = true
    }

    /**
     * Applies changes to the view
     * @receiver The `SignOutState` to perform
     * @param context The activity or fragment used for handling the UI events
     * @param viewModel The view model of the view
     */
    override fun <V : BaseViewModel> SignOutState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Either.map runs the block only for a Right, so an Activity context leaves the view
        // untouched.
        context.map {
            // The fragment must be the settings GeneralPreferenceFragment, otherwise this cast
            // throws ClassCastException.
            it as SettingsActivity.GeneralPreferenceFragment

            when (val subscriptionState = this@perform.subscriptionState) {
                is None -> applySignedOutState(it)
                is Some -> applySubscriptionState(
                    it, subscriptionState.t
                )
            }
        }
    }
}
