/*
 * Shows the app's settings screen: the activity only supplies an up-enabled action bar and hosts
 * GeneralPreferenceFragment in the content area. The fragment turns preference clicks, the home
 * button, resumes and activity results into calls on a SettingsViewModel shared with the host
 * activity. It renders the model's state by passing each emitted view data and handler pair to
 * handleViewData. Launcher builds and starts the intent for callers.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.util.common.PrivacyConsentHelper
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewData
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel

class SettingsActivity : AppCompatActivity() {

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.settings_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar()

        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager
                .beginTransaction()
                .replace(
                    android.R.id.content, GeneralPreferenceFragment()
                )
                .commit()
    }

    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, SettingsActivity::class.java)

        fun start(context: Context) {
            val intent: Intent = createIntent(context)
            intent.run {
                // CLEAR_TOP with SINGLE_TOP brings an existing settings instance to the front and
                // finishes activities above it, instead of opening another copy.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            ContextCompat.startActivity(context, intent, null)
        }
    }

    class GeneralPreferenceFragment : PreferenceFragmentCompat() {

        /**
         * Resolved through Koin from the host activity's scope, so the activity and any other
         * fragment asking for it share one instance.
         */
        private val settingsViewModel by sharedViewModel<SettingsViewModel>()

        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            // Each branch looks up a preference by its key string and compares it to the clicked
            // one. A match returns true to mark the click handled, and an unmatched click falls
            // through to the default handling.
            return when (preference) {
                findPreference<Preference>(
                    getString(R.string.pref_push_alerts)
                ) -> {
                    settingsViewModel.onSystemSettingsClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_email_support)
                ) -> {
                    settingsViewModel.onMessageCenterClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_create_account)
                ) -> {
                    settingsViewModel.onCreateAccountClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_sign_in)
                ) -> {
                    settingsViewModel.onSignInClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_subscribe)
                ) -> {
                    settingsViewModel.onSubscribeClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_manage_subscriptions)
                ) -> {
                    settingsViewModel.onManageSubscriptionsClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_sign_out)
                ) -> {
                    settingsViewModel.onSignOutClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_qa_environment)
                ) -> {

                    // Passes the switch's current checked state; the cast assumes the
                    // QA-environment preference is a SwitchPreference and throws otherwise.
                    settingsViewModel.setQaEnvironment((preference as SwitchPreference).isChecked)
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_customer_service)
                ) -> {
                    settingsViewModel.onSurveyClicked()
                    true
                }
                findPreference<Preference>(
                    getString(R.string.pref_privacy_preferences)
                ) -> {
                    // The consent screen reports back through onActivityResult (request 300).
                    if (PrivacyConsentHelper.canResolveConsentIntent(requireContext())) {
                        PrivacyConsentHelper.showPrivacyPreferences(requireActivity(), 300)
                    }
                    // The click is reported as handled even when no activity can resolve the
                    // consent intent, in which case nothing opens.
                    true
                }
                else -> super.onPreferenceTreeClick(preference)
            }
        }

        override fun onCreatePreferences(
            savedInstanceState: Bundle?,
            rootKey: String?
        ) {
            // Needed for this fragment's onOptionsItemSelected to receive the action bar's up
            // button.
            setHasOptionsMenu(true)
            // With the fragment as lifecycle owner, state is delivered only while it is started,
            // and the observer is dropped when the fragment is destroyed. The handler is cast to
            // the settings type because the pair only carries a wildcard.
            settingsViewModel.getViewState().observe(
                this,
                Observer<Pair<SettingsViewData, ViewHandler<*>>> {
                    @Suppress("UNCHECKED_CAST")
                    handleViewData(
                        it.first,
                        it.second as ViewHandler<SettingsViewData>,
                        settingsViewModel
                    )
                }
            )
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 100 refreshes the push state whatever the result code. Request 1000 is a
            // sign-in result, used only with RESULT_OK and a non-null Intent; all three extras
            // must then be present or the non-null assertions throw. Other request codes are
            // ignored here.
            when (requestCode) {
                100 ->
                    settingsViewModel.refreshPushNotificationsState()

                1000 -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        settingsViewModel.onSignInSuccess(
                            data.getStringExtra("key_user_name")!!,
                            data.getStringExtra("key_digital_access_name")!!,
                            data.getStringExtra("key_digital_access_expiration")!!
                        )
                    }
                }
            }
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            return when (item.itemId) {
                android.R.id.home -> {
                    settingsViewModel.onCloseClicked()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }

        override fun onResume() {
            super.onResume()
            // Runs on every resume, including returns from screens opened from settings, so the
            // settings view is set up again each time.
            settingsViewModel.setupSettingsView()
        }
    }
}
