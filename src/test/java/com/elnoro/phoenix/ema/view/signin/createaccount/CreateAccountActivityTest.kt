/*
 * Runs CreateAccountActivity's Google path with a Play purchase owned for every test, set in
 * @Before and cleared in @After. createWithGoogle builds LaunchActivity first, opens the screen,
 * ticks the terms, taps create, and answers the Google request with the given token. It returns
 * only once a dialog shows. The tests tell a created account from a refused one by dialog title
 * and LoginService state. The new-account test also asks StubServer for the account's
 * entitlements, with the session token, to see the purchase tied to it.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.databinding.CreateAccountViewBinding
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.redzone.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CreateAccountActivityTest : AppTest() {

    @Before
    fun ownPlayPurchase() {
        PlayStoreStandIn.setPurchaseForTest(Purchase("{\"productId\":\"redzone_digital_monthly\",\"purchaseTime\":1765540000000," +
                "\"purchaseToken\":\"play-token-1\",\"packageName\":\"com.kansascity.redzone\"}", "signature"))
    }

    @After
    fun storeBack() {
        PlayStoreStandIn.resetForTest()
    }

    private fun loginService() = KoinContextHandler.get().get<LoginService>()

    private fun dialogTitle() =
            ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    /**
     * After the app's start (which fetches and keeps the served config), opens the screen, accepts
     * the terms, taps create and answers Google's sign-in with the token.
     */
    private fun createWithGoogle(token: String) {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(waitFor { startedBy(launch) != null })
        // Drops what the launch started, so it is not left queued on the launch's shadow.
        shadowOf(launch).clearNextStartedActivities()
        val activity = Robolectric.buildActivity(CreateAccountActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity::class.java)).setup().get()
        // The content view's first child holds the form, and the binding is taken from that
        // child's first child. The !! fails if the layout is nested otherwise.
        val container = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val form = DataBindingUtil.getBinding<CreateAccountViewBinding>(container.getChildAt(0))!!
        // The validation text is the cue that the form has been filled in. The create button is
        // only expected enabled after the terms box is ticked, hence the second wait.
        assertTrue(waitFor { form.validationTextView.text.isNotEmpty() })
        form.termsCheckBox.performClick()
        assertTrue(waitFor { form.createAccountButton.isEnabled })
        form.createAccountButton.performClick()
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val google = shadowOf(activity).nextStartedActivityForResult
        // The Google request must use the activity's own request code. The token is then returned
        // as its result.
        assertEquals(CreateAccountActivity.GOOGLE_SIGN_IN_REQUEST_CODE, google.requestCode)
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token))
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
    }

    @Test
    fun aNewGoogleAccountIsCreatedWithThePurchaseAndThanked() {
        createWithGoogle("google-token-newreader")

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.create_account_thank_you_dialog_title), dialogTitle())
        // blockingFirst takes the current user; orNull()!! fails the test if no user was stored.
        val user = loginService().currentUser.blockingFirst().orNull()!!
        assertEquals("newreader@example.com", user.email.orNull())
        // The server holds the new account, with the Play purchase tied to it.
        val entitlements = URL(StubServer.baseUrl() + "mpp/accounts/${user.accountReference}/entitlements/")
                .openConnection() as HttpURLConnection
        // The entitlements request is authorized with the session token in the x-sessionId header.
        entitlements.setRequestProperty("x-sessionId", user.sessionToken)
        assertEquals(200, entitlements.responseCode)
        // The response must be 200 and its body must name the purchased product.
        assertTrue(entitlements.inputStream.bufferedReader().readText().contains("redzone_digital_monthly"))
    }

    @Test
    fun aGoogleAccountThatExistsAlreadyIsNotCreated() {
        createWithGoogle("google-token-reader")

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.create_account_failed_dialog_title), dialogTitle())
        // An existing Google account gets the failure dialog and leaves nobody logged in.
        assertFalse(loginService().isLoggedIn())
    }
}
