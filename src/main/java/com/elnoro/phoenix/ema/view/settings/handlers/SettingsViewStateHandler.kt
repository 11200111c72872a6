/*
 * Renders a SettingsState onto the general preference fragment. It loads the preferences XML the
 * first time, then sets which account preferences are visible from the subscription config, user,
 * purchase flags and subscription-without-account pair. Next it sets the push alert and QA
 * environment switches and hides the testing options. Last, it binds the about links so that
 * clicks go to SettingsViewModel. The steps run in order, and later ones override visibility set
 * by earlier ones, so the subscription-without-account and signed-in-with-purchase cases win over
 * the plain signed-in or signed-out layout.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.fp.optional.doIfEmpty
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsState
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel

/**
 * Holds no state; each call works only on the fragment and state it is given.
 */
object SettingsViewStateHandler : ViewHandler<SettingsState> {

    /**
     * Performs this state in the given [context].
     */
    override fun <V : BaseViewModel> SettingsState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            // Only the fragment side is handled, and it must be a GeneralPreferenceFragment or the
            // cast throws. The preference screen is inflated only while it is empty, so applying
            // several states does not add the preferences twice.
            it as SettingsActivity.GeneralPreferenceFragment

            // Load the preferences XML...
            it.preferenceScreen
                .toOption()
                .doIfEmpty { it.addPreferencesFromResource(R.xml.preferences) }

            // STEP 1: Hide Account section if subscriptions inactive...
            this.subscriptionConfig.fold(
                {
                    // With no subscription config, the account entries are hidden just as when
                    // subscriptions are inactive.
                    it.hideAccountEntries()
                },
                { config ->
                    val subscriptionsActive = config.active.getOrElse { false }
                    // A missing active flag counts as false, which takes the same hiding path as
                    // an empty config.
                    if (subscriptionsActive) {
                        // STEP 2: Create user info based on if user exists or not...
                        when (this.user) {
                            is None -> it.showSignedOutPreferences(this.hasPurchase)
                            is Some -> it.showUserInfo(this.user.t)
                        }

                        // This runs after the user branch, so it replaces the sign-in, subscribe
                        // and user info settings made there.
                        if (this.subscriptionWithoutAccount.first) {
                            // The second element of the pair may be null, and then the user info
                            // summary is left as it was.
                            showSubscriptionNoAccount(it, this.subscriptionWithoutAccount.second);
                        }


                        // STEP 3: Applies to weird state where user is signed in but there is no active subscription...
                        if (isUserSignedInAndNoActiveSubscriptionAndActiveGooglePurchase(
                                this.googlePurchase,
                                this.subscriptionWithoutAccount,
                                this.user
                            )
                        ) {

                            // Reached only when googlePurchase.first is true,
                            // subscriptionWithoutAccount.first is false, a user is present and
                            // that user has no active subscription. For example, flags (true,
                            // false) with hasActiveSubscription false show manage subscriptions,
                            // sign out and create account, and hide sign in and subscribe.
                            it.findPreference<Preference>(it.resources.getString(R.string.pref_manage_subscriptions))
                                ?.setVisible(true)

                            it.findPreference<Preference>(it.resources.getString(R.string.pref_sign_in))?.setVisible(false)

                            it.findPreference<Preference>(it.resources.getString(R.string.pref_subscribe))?.setVisible(false)

                            it.findPreference<Preference>(it.resources.getString(R.string.pref_sign_out))?.setVisible(true)

                            it.findPreference<Preference>(it.resources.getString(R.string.pref_create_account))?.setVisible(true)
                        }
                    } else {
                        // Active config set to false: the same four entries as the empty config
                        // case are hidden.
                        it.hideAccountEntries()
                    }
                })

            // STEP 4: Set Settings preferences (push alerts and QA mode)...
            // Set up the push alerts preference...
            (it.findPreference<Preference>(it.getString(R.string.pref_push_alerts)) as SwitchPreference).setChecked(this.pushAlertsEnabled)

            // Set up the QA mode preference...
            (it.findPreference<Preference>(it.resources.getString(R.string.pref_testing_options_key)) as PreferenceCategory?)
                ?.setVisible(false)

            (it.findPreference<Preference>(it.getString(R.string.pref_qa_environment)) as SwitchPreference).setChecked(this.qaEnvironmentEnabled)

            // STEP 5: Set links preferences (terms of services, privacy policy and copy right)....
            it.updateAboutLinks(viewModel, this.aboutLinks)
        }
    }

    /**
     * A function checks if user signed in without an active subscription while a Google
     * purchase is active.
     */
    private fun isUserSignedInAndNoActiveSubscriptionAndActiveGooglePurchase(
        subscriptions: Pair<Boolean, SubscriptionType?>,
        noSubscription: Pair<Boolean, SubscriptionType?>,
        user: Option<User>
    ) = subscriptions.first && !noSubscription.first && user.isDefined() &&
        !user.exists { it.hasActiveSubscription }

    /**
     * A click listener for our preferences.
     */
    private class PreferenceClickListener(
        private val viewModel: ViewModel?,
        private val url: String,
        private val title: String
    ) : Preference.OnPreferenceClickListener {
        /**
         * The cast assumes the view model is a SettingsViewModel, and a null or other view model
         * throws here.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            (viewModel as SettingsViewModel).onExternalLinkClicked(url, title)
            // Returning true marks the click as handled by this listener.
            return true
        }
    }

    /**
     * A blank key gives a null listener, which leaves the preference with no click handler.
     */
    private fun createPreferenceListener(key: String, title: String, viewModel: ViewModel?) =
        if (key.isBlank()) {
            null
        } else {
            PreferenceClickListener(viewModel, key, title)
        }

    /**
     * Hides my account, sign in, subscribe and create account. User info, sign out and manage
     * subscriptions are left as they are.
     */
    private fun SettingsActivity.GeneralPreferenceFragment.hideAccountEntries() {
        findPreference<Preference>(
            this.resources.getString(R.string.pref_my_account)
        )?.setVisible(false)

        findPreference<Preference>(
            this.resources.getString(R.string.pref_sign_in)
        )?.setVisible(false)

        findPreference<Preference>(
            this.resources.getString(R.string.pref_subscribe)
        )?.setVisible(false)
        findPreference<Preference>(
            this.getString(R.string.pref_create_account)
        )?.setVisible(false)
    }

    private fun bindLinkPreference(
        key: String,
        preference: Preference?,
        viewModel: ViewModel?
    ) {
        // A link preference missing from the screen is skipped.
        if (preference == null) {
            return
        }

        // A blank URL hides the preference, so links absent from the config never show.
        if (key.isBlank()) {
            preference.setVisible(false)
        } else {
            // The preference must have a title, because a null title throws here. That title is
            // handed to the view model along with the URL when the link is clicked.
            preference.setOnPreferenceClickListener(
                createPreferenceListener(
                    key,
                    preference.title!!.toString(),
                    viewModel
                )
            )
        }
    }

    /**
     * Binds the about link preferences and hides those without a link.
     */
    private fun <V : BaseViewModel> SettingsActivity.GeneralPreferenceFragment.updateAboutLinks(
        vm: V,
        links: Option<Links>
    ) {
        val termsOfServices = findPreference<Preference>(getString(R.string.pref_terms_of_services))
        val privacyPolicy = findPreference<Preference>(getString(R.string.pref_privacy_policy))
        val copyRight = findPreference<Preference>(getString(R.string.pref_copy_right))

        // With no links, only an error is logged and the three preferences keep their XML defaults
        // with no click listener.
        when (links) {
            is None -> LogEntriesService.logError(
                SettingsViewStateHandler.TAG,
                "Empty Data Found.",
                "About Links Data Was Empty Or Null"
            )

            is Some<Links> -> {
                val linksData = links.t

                // A null link becomes an empty string and so hides its preference. For example,
                // privacyPolicy null gives "", which is blank, and the preference is hidden.
                bindLinkPreference(linksData.copyright.orEmpty(), copyRight, vm)
                bindLinkPreference(linksData.privacyPolicy.orEmpty(), privacyPolicy, vm)
                bindLinkPreference(linksData.termsOfService.orEmpty(), termsOfServices, vm)
            }
        }
    }

    /**
     * Lays out the screen for a signed-in user. Sign in and create account are hidden, and
     * subscribe or manage subscriptions is shown depending on whether the subscription is still
     * valid.
     */
    private fun SettingsActivity.GeneralPreferenceFragment.showUserInfo(user: User) {
        findPreference<Preference>(this.resources.getString(R.string.pref_sign_in))?.setVisible(false)

        findPreference<Preference>(this.getString(R.string.pref_create_account))?.setVisible(false)

        val userInfo = findPreference<Preference>(
            this.resources.getString(R.string.pref_user_info)
        )

        val subscribeItem = findPreference<Preference>(
            this.resources.getString(R.string.pref_subscribe)
        )

        val manageSubscriptions = findPreference<Preference>(
            this.resources.getString(R.string.pref_manage_subscriptions)
        )

        val signOut = findPreference<Preference>(
            this.resources.getString(R.string.pref_sign_out)
        )

        userInfo?.setTitle(user.displayName)
        when (user.subscriptionName) {
            is Some<String> -> {
                // A missing expiration date is passed as an empty string, and the date is parsed
                // with the given seconds-precision pattern.
                val isValid = TimeUtils.isDateInTheFuture(
                    user.expirationDate.getOrElse { "" }, "yyyy-MM-dd'T'HH:mm:ss"
                )

                // An expiry in the future means the subscription is treated as active, so manage
                // subscriptions replaces subscribe.
                if (isValid) {
                    subscribeItem?.setVisible(false)
                    manageSubscriptions?.setVisible(true)

                    userInfo?.setSummary(this.getString(R.string.settings_subscription_summary))
                } else {
                    subscribeItem?.setVisible(true)
                    manageSubscriptions?.setVisible(false)

                    userInfo?.setSummary(this.getString(R.string.settings_no_active_subscription_message))
                }
            }

            is None -> {
                // No subscription name is handled like an expired subscription.
                subscribeItem?.setVisible(true)
                manageSubscriptions?.setVisible(false)

                userInfo?.setSummary(this.getString(R.string.settings_no_active_subscription_message))
            }
        }

        // User info and sign out are shown for every signed-in user, whatever the subscription
        // result.
        userInfo?.setVisible(true)
        signOut?.setVisible(true)
    }

    /**
     * The flag passed is the state's hasPurchase. The default signed-out layout is set first so
     * the purchase case below can override it.
     */
    private fun SettingsActivity.GeneralPreferenceFragment.showSignedOutPreferences(user: Boolean) {
        findPreference<Preference>(this.resources.getString(R.string.pref_sign_in))?.setVisible(true)

        findPreference<Preference>(this.resources.getString(R.string.pref_subscribe))?.setVisible(true)

        findPreference<Preference>(this.resources.getString(R.string.pref_user_info))?.setVisible(false)

        findPreference<Preference>(this.resources.getString(R.string.pref_manage_subscriptions))?.setVisible(false)

        findPreference<Preference>(this.resources.getString(R.string.pref_sign_out))?.setVisible(false)

        findPreference<Preference>(this.getString(R.string.pref_create_account))?.setVisible(false)

        // With a purchase, manage subscriptions replaces subscribe while sign in stays visible.
        if (user) {
            findPreference<Preference>(this.resources.getString(R.string.pref_subscribe))?.setVisible(false)

            findPreference<Preference>(this.resources.getString(R.string.pref_manage_subscriptions))?.setVisible(true)
        }
    }

    /**
     * Shows the layout for a subscription held without an account. Sign in, subscribe and sign out
     * are hidden, and manage subscriptions and create account are shown.
     */
    fun showSubscriptionNoAccount(
        fragmentContext: SettingsActivity.GeneralPreferenceFragment,
        type: SubscriptionType?
    ) {
        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(R.string.pref_sign_in)
        )?.setVisible(false)

        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(R.string.pref_subscribe)
        )?.setVisible(false)

        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(R.string.pref_sign_out)
        )?.setVisible(false)

        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(R.string.pref_manage_subscriptions)
        )?.setVisible(true)
        fragmentContext.findPreference<Preference>(
            fragmentContext.resources.getString(R.string.pref_create_account)
        )?.setVisible(true)

        // User info is shown with its title cleared. The summary is set only when a type is given,
        // and otherwise it keeps its previous text.
        fragmentContext.findPreference<Preference>(
            (fragmentContext.resources.getString(R.string.pref_user_info))
        )?.let {
            it.setVisible(true)
            it.setTitle(null)

            // The subscription's label resource is resolved and formatted into the no-account
            // summary string.
            type?.let { subscription ->
                it.setSummary(
                    fragmentContext.getString(
                        R.string.settings_subscription_no_account_summary,
                        fragmentContext.getString(subscription.label)
                    )
                )
            }
        }
    }
}
