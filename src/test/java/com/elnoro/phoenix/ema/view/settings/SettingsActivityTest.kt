/*
 * Drives SettingsActivity under Robolectric the way the app reaches it: LaunchActivity is built
 * first, then SettingsActivity is set up, and the tests wait until its GeneralPreferenceFragment
 * has a preference screen and the terms row has a click listener. Each test clicks one preference,
 * idles the main looper, and then checks either what settings started next or which of the six
 * account rows are visible. Signing in runs the real SignInActivity with the intent settings
 * started for result. Its result code and intent are then fed back, and settings is cycled through
 * pause and resume so the account rows are redrawn. Tests that need an owned Play purchase put it
 * in PlayStoreStandIn before opening settings, and the @After method clears it so no purchase
 * carries into the next test.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.Window
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.google.android.material.textfield.TextInputLayout
import com.kansascity.redzone.R
import com.onetrust.otpublisherssdk.OTConsentActivity
import com.onetrust.otpublisherssdk.OTPublishersSDK
import com.qualtrics.digital.QualtricsSurveyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : AppTest() {

    /**
     * Set only by openSettings, so activity, fragment and pref throw until that has run. A second
     * openSettings call in one test replaces it.
     */
    private lateinit var settings: ActivityController<SettingsActivity>

    /**
     * Runs after every test, including those that never called ownPlayPurchase. Resetting
     * unconditionally means a purchase set by one test is never seen by the next.
     */
    @After
    fun noPurchase() {
        PlayStoreStandIn.resetForTest()
    }

    /**
     * A getter rather than a stored value, so after openSettings is called again in the same test,
     * every helper reads the newer activity.
     */
    private val activity get() = settings.get()

    /**
     * Takes the first attached fragment and casts it. It throws NoSuchElementException before any
     * fragment is attached and ClassCastException if another fragment comes first.
     */
    private val fragment get() = activity.supportFragmentManager.fragments.first() as SettingsActivity.GeneralPreferenceFragment

    /**
     * key is a string resource id whose text is the preference key. The !! turns a missing
     * preference into a NullPointerException rather than a null.
     */
    private fun pref(key: Int): Preference = fragment.findPreference<Preference>(fragment.getString(key))!!

    /**
     * Returns the key strings of the given ids whose rows are visible, in argument order rather
     * than screen order. For example, passing user info, sign in and subscribe with only sign in
     * shown yields ["pref_sign_in"]. Tests pass the same six ids in the same order so whole lists
     * can be compared.
     */
    private fun visible(vararg keys: Int) = keys.filter { pref(it).isVisible }.map { fragment.getString(it) }

    /** The app's start: LaunchActivity fetches and keeps the served config, then routes on. */
    private fun launch(): Activity {
        // setup() runs create, start and resume. The assertion fails the test if the launch never
        // reports a started activity.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(waitFor { startedBy(launch) != null })
        return launch
    }

    /** SettingsActivity as the app starts it (after its start), once it has rendered the served config. */
    private fun openSettings(intent: Intent? = null) {
        // Without an intent, the app's start is run first. When an intent is passed, it comes from
        // a screen whose test already ran that start, so it is not repeated.
        if (intent == null) launch()
        settings = Robolectric.buildActivity(SettingsActivity::class.java,
                intent ?: SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        // A non-null screen alone is not enough: the wait also requires the terms row's click
        // listener, because tests click rows right after this returns.
        assertTrue(waitFor { fragment.preferenceScreen != null && pref(R.string.pref_terms_of_services).onPreferenceClickListener != null })
    }

    private fun click(key: Int) {
        pref(key).performClick()
        // Idling the main looper runs the work the click posted, so started activities and
        // visibility changes exist before the assertions read them.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Taps sign in, signs in on the sign-in screen and hands its result back to settings. */
    private fun signInFromSettings(email: String, password: String) {
        click(R.string.pref_sign_in)
        // Peeking leaves the pending request in place; the next line is the one that takes it.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, started.intent.component?.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
        signIn.findViewById<TextInputLayout>(R.id.emailInputLayout).editText!!.setText(email)
        signIn.findViewById<TextInputLayout>(R.id.passwordInputLayout).editText!!.setText(password)
        // Collects every view carrying the sign-in label text into the list. first{} then picks
        // the one that is a Button and throws if there is none.
        val button = ArrayList<View>().also { signIn.window.decorView.findViewsWithText(it, signIn.getString(R.string.sign_in_button_label), View.FIND_VIEWS_WITH_TEXT) }
        button.first { it is android.widget.Button }.performClick()
        assertTrue(waitFor { signIn.isFinishing })
        // Returns the sign-in result against the same intent settings started, so it matches the
        // pending request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        // The pause/resume cycle makes settings re-render its rows. The wait then fails the test
        // unless the user info row appears.
        settings.pause().resume()
        assertTrue(waitFor { pref(R.string.pref_user_info).isVisible })
    }

    private fun ownPlayPurchase() {
        // Builds the Purchase from its JSON and a signature string, and makes it the store's owned
        // purchase before settings opens.
        PlayStoreStandIn.setPurchaseForTest(Purchase("{\"productId\":\"redzone_digital_monthly\",\"purchaseTime\":1765540000000," +
                "\"purchaseToken\":\"play-token-1\",\"packageName\":\"com.kansascity.redzone\"}", "signature"))
    }

    @Test
    fun opensFromHomeAndShowsTheSignedOutScreen() {
        val launch = launch()
        // HomeActivity is built from the intent the launch started, as the app would open it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        home.onOptionsItemSelected(RoboMenuItem(R.id.homeActionSettings))
        assertTrue(waitFor { startedBy(home) != null })

        openSettings(shadowOf(home).nextStartedActivity)

        // Signed out with no purchase, only sign in and subscribe show among the six account rows.
        assertEquals(listOf("pref_sign_in", "pref_subscribe"), visible(R.string.pref_user_info, R.string.pref_sign_in,
                R.string.pref_create_account, R.string.pref_subscribe, R.string.pref_manage_subscriptions, R.string.pref_sign_out))
        assertTrue((pref(R.string.pref_push_alerts) as SwitchPreference).isChecked)
    }

    @Test
    fun signInFromSettingsShowsTheSubscriber() {
        openSettings()

        signInFromSettings("reader@example.com", "redzone123")

        assertEquals("Pat Reader", pref(R.string.pref_user_info).title)
        assertEquals("Digital subscriber", pref(R.string.pref_user_info).summary)
        assertEquals(listOf("pref_user_info", "pref_manage_subscriptions", "pref_sign_out"), visible(R.string.pref_user_info,
                R.string.pref_sign_in, R.string.pref_create_account, R.string.pref_subscribe, R.string.pref_manage_subscriptions,
                R.string.pref_sign_out))
    }

    @Test
    fun aSignedInReaderIsShownByTheStateOfTheirSubscription() {
        // Lapsed subscription: signed in, offered to subscribe.
        openSettings()
        signInFromSettings("lapsed@example.com", "lapsed123")
        assertEquals("Lee Lapsed", pref(R.string.pref_user_info).title)
        assertEquals("No active subscription", pref(R.string.pref_user_info).summary)
        assertEquals(listOf("pref_user_info", "pref_subscribe", "pref_sign_out"), visible(R.string.pref_user_info,
                R.string.pref_sign_in, R.string.pref_create_account, R.string.pref_subscribe, R.string.pref_manage_subscriptions,
                R.string.pref_sign_out))

        // The same reader opening settings again sees the state rendered from the stored user.
        openSettings(SettingsActivity.createIntent(activity))
        assertEquals("Lee Lapsed", pref(R.string.pref_user_info).title)
        assertEquals("No active subscription", pref(R.string.pref_user_info).summary)
        assertTrue(pref(R.string.pref_subscribe).isVisible)
    }

    @Test
    fun signOutShowsSignInAgainAndForgetsTheUser() {
        openSettings()
        signInFromSettings("reader@example.com", "redzone123")

        click(R.string.pref_sign_out)

        assertTrue(waitFor { pref(R.string.pref_sign_in).isVisible })
        assertFalse(pref(R.string.pref_user_info).isVisible)
        assertFalse(pref(R.string.pref_sign_out).isVisible)
        // Checks LoginService from Koin, not only the rows, so sign out must also clear the stored
        // login.
        assertTrue(waitFor { !KoinContextHandler.get().get<LoginService>().isLoggedIn() })
    }

    @Test
    fun pushAlertsOpenTheSystemNotificationSettingsAndShowTheirStateOnReturn() {
        openSettings()

        click(R.string.pref_push_alerts)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.action)
        assertEquals("com.kansascity.redzone", started.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // The user turns notifications off there and comes back.
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The result is RESULT_CANCELED, yet the switch must follow the system state, so the
        // returned code is not what drives it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertTrue(waitFor { !(pref(R.string.pref_push_alerts) as SwitchPreference).isChecked })
    }

    @Test
    fun emailSupportOpensTheMessageCenter() {
        openSettings()
        // The count is read first, so the check below is relative and holds even if the message
        // center was shown earlier.
        val shown = Apptentive.getMessageCenterShownCount()

        click(R.string.pref_email_support)

        assertTrue(waitFor { Apptentive.getMessageCenterShownCount() == shown + 1 })
    }

    @Test
    fun createAccountIsOfferedForAPlayPurchaseWithoutAccountAndOpensCreateAccount() {
        ownPlayPurchase()
        openSettings()
        assertTrue(pref(R.string.pref_create_account).isVisible)

        click(R.string.pref_create_account)

        assertEquals(CreateAccountActivity::class.java.name, nextStarted(activity).component?.className)
    }

    @Test
    fun aPlayPurchaseIsShownWithItsTermWithoutAccountAndBesideASignedInAccount() {
        ownPlayPurchase()
        openSettings()
        assertEquals("Monthly subscription on Google Play, not linked to an account", pref(R.string.pref_user_info).summary)
        // With a Play purchase and no account, create account and manage subscriptions show beside
        // user info; sign in and subscribe stay hidden.
        assertEquals(listOf("pref_user_info", "pref_create_account", "pref_manage_subscriptions"), visible(R.string.pref_user_info,
                R.string.pref_sign_in, R.string.pref_create_account, R.string.pref_subscribe, R.string.pref_manage_subscriptions,
                R.string.pref_sign_out))

        // Signed in to an account without digital access: manage the Play purchase, sign out.
        signInFromSettings("lapsed@example.com", "lapsed123")
        // Waits because the rows update after the signed-in state arrives. The Play purchase takes
        // the place of subscribe here even though the account lacks digital access.
        assertTrue(waitFor { pref(R.string.pref_manage_subscriptions).isVisible && !pref(R.string.pref_subscribe).isVisible })
        assertEquals(listOf("pref_user_info", "pref_create_account", "pref_manage_subscriptions", "pref_sign_out"),
                visible(R.string.pref_user_info, R.string.pref_sign_in, R.string.pref_create_account, R.string.pref_subscribe,
                        R.string.pref_manage_subscriptions, R.string.pref_sign_out))
    }

    @Test
    fun signInOpensTheSignInScreenAndACancelledSignInChangesNothing() {
        openSettings()

        click(R.string.pref_sign_in)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, started.intent.component?.className)
        // A cancelled sign-in returns no data. After idling, the rows must still be the signed-out
        // ones.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(pref(R.string.pref_sign_in).isVisible)
        assertFalse(pref(R.string.pref_user_info).isVisible)
    }

    @Test
    fun subscribeOpensThePurchaseScreen() {
        openSettings()

        click(R.string.pref_subscribe)

        assertEquals(PurchaseActivity::class.java.name, nextStarted(activity).component?.className)
    }

    @Test
    fun manageSubscriptionsOpensTheAppsPlaySubscriptionsPage() {
        ownPlayPurchase()
        openSettings()

        click(R.string.pref_manage_subscriptions)

        val started = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions?package=com.kansascity.redzone"), started.data)
    }

    @Test
    fun surveyOpensTheQualtricsSurveyForThisMarket() {
        openSettings()

        click(R.string.pref_customer_service)

        val started = nextStarted(activity)
        assertEquals(QualtricsSurveyActivity::class.java.name, started.component?.className)
        // The survey address travels in the "targetURL" extra. Only its path and market query
        // parameter are checked, not its host.
        val survey = Uri.parse(started.getStringExtra("targetURL"))
        assertEquals("/settings/survey.html", survey.path)
        assertEquals("Red Zone", survey.getQueryParameter("market"))
    }

    @Test
    fun anAboutLinkOpensInTheInAppBrowser() {
        openSettings()

        click(R.string.pref_terms_of_services)

        val started = nextStarted(activity)
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        // startsWith leaves room for a query string appended after the page address.
        assertTrue(started.getStringExtra(WebViewActivity.getUrlExtraKey())!!.startsWith("http://localhost:8787/settings/terms.html"))
        assertEquals("Terms of service", started.getStringExtra(WebViewActivity.getTitleExtraKey()))
    }

    @Test
    fun upClosesSettings() {
        openSettings()

        // Up is delivered as the home item on the options panel, the same route the action bar
        // uses.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(android.R.id.home))

        assertTrue(waitFor { activity.isFinishing })
    }

    @Test
    fun privacyPreferencesOpenTheConsentScreen() {
        openSettings()

        click(R.string.pref_privacy_preferences)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(OTConsentActivity::class.java.name, started.intent.component?.className)
        // The consent screen must be started for result with request code 300. It is then built
        // from that intent and must have set RESULT_OK once set up.
        assertEquals(300, started.requestCode)
        val consent = Robolectric.buildActivity(OTConsentActivity::class.java, started.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
    }
}
