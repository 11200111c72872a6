/*
 * Exercises SignInActivity's email form and its three social chips under Robolectric. open()
 * builds the activity, and form() reaches the data binding of the fragment in the container.
 * signIn() fills that binding and taps its button. Successful paths end in assertSignedInAs: the
 * activity finishes with RESULT_OK and a user-name extra, and LoginService from Koin reports a
 * login. Failures are read from field errors or the latest dialog's title. Social providers are
 * answered through answer(), which takes the next activity started for result and returns the
 * given intent as RESULT_OK.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.databinding.SignInBinding
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.redzone.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest : AppTest() {



    /**
     * Kept as a field so the Twitter test can deliver newIntent to the same activity it opened.
     */
    private lateinit var controller: ActivityController<SignInActivity>

    private fun open(): SignInActivity {
        controller = Robolectric.buildActivity(SignInActivity::class.java,
                SignInActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        return controller.get()
    }

    /**
     * DataBindingUtil.findBinding returns the binding of the given view or of a bound ancestor, so
     * the email layout inside the fragment leads to the whole form. Both !! fail if the fragment
     * or binding is absent.
     */
    private fun form(activity: SignInActivity): SignInBinding = DataBindingUtil.findBinding(
            activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById(R.id.emailInputLayout))!!

    private fun signIn(activity: SignInActivity, email: String, password: String) {
        val form = form(activity)
        form.emailInputEditText.setText(email)
        form.passwordInputEditText.setText(password)
        form.signInButton.performClick()
    }

    private fun loginService() = KoinContextHandler.get().get<LoginService>()

    /**
     * Reads the title view of the latest dialog and throws if no dialog has been shown.
     */
    private fun dialogTitle() =
            ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The activity comes back with the result the sign-in hands to settings. */
    private fun assertSignedInAs(activity: SignInActivity, name: String) {
        assertTrue(waitFor { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(name, shadowOf(activity).resultIntent.getStringExtra("key_user_name"))
        assertTrue(loginService().isLoggedIn())
    }

    /** The stand-in's sign-in screen was opened for a result; it answers with the given intent. */
    private fun answer(activity: SignInActivity, action: String, data: Intent) {
        // Peeking first keeps the request pending. The asserted action identifies which provider's
        // screen the chip opened.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun aServedAccountSignsInWithEmailAndPasswordAndGoesBackWithItsName() {
        val activity = open()
        signIn(activity, "reader@example.com", "redzone123")
        assertSignedInAs(activity, "Pat Reader")
        assertEquals("Digital Access", shadowOf(activity).resultIntent.getStringExtra("key_digital_access_name"))
    }

    @Test
    fun emptyOrInvalidEmailWrongPasswordAndUnknownEmailEachShowTheirOwnError() {
        val activity = open()
        val form = form(activity)

        // Empty and malformed emails are rejected by the form itself, so no wait is needed. Each
        // attempt replaces the previous email error.
        signIn(activity, "", "redzone123")
        assertEquals(string(R.string.sign_in_empty_email), form.emailInputLayout.error?.toString())
        signIn(activity, "reader@", "redzone123")
        assertEquals(string(R.string.sign_in_invalid_email), form.emailInputLayout.error?.toString())

        signIn(activity, "reader@example.com", "wrong")
        // A wrong password needs the server's answer, so this waits. It then also requires the
        // email error cleared and the password field emptied.
        assertTrue(waitFor { form.passwordInputLayout.error != null })
        assertNull(form.emailInputLayout.error)
        assertEquals(string(R.string.sign_in_wrong_password), form.passwordInputLayout.error.toString())
        assertEquals("", form.passwordInputEditText.text.toString())

        signIn(activity, "nobody@example.com", "redzone123")
        // An unknown email shows a dialog instead of a field error, and the activity stays open
        // with nobody logged in.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(string(R.string.sign_in_account_not_found_title),
                dialogTitle())
        assertFalse(activity.isFinishing)
        assertFalse(loginService().isLoggedIn())
    }

    @Test
    fun googleSignInThroughItsStandInSignsInTheLinkedAccount() {
        val activity = open()
        // chipSecond starts Google's sign-in, as the action answered below shows.
        form(activity).chipSecond.performClick()
        answer(activity, "com.google.android.gms.auth.GOOGLE_SIGN_IN",
                Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-reader"))
        assertSignedInAs(activity, "Pat Reader")
        // provider is an Option; orNull gives null for None, and the list wrapper makes a mismatch
        // print both values.
        assertEquals(listOf("GOOGLE"), listOf(loginService().provider.orNull()))
    }

    @Test
    fun facebookSignInThroughItsStandInSignsInTheLinkedAccount() {
        val activity = open()
        form(activity).chipFirst.performClick()
        answer(activity, LoginManager.ACTION_LOGIN, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-token-reader"))
        assertSignedInAs(activity, "Pat Reader")
    }

    @Test
    fun twitterSignInAuthorizesInTheBrowserAndSignsInOnTheCallback() {
        val activity = open()
        form(activity).chipThird.performClick()
        // The third chip opens the in-app browser; its URL extra is the authorization address.
        val authorize = nextStarted(activity).getStringExtra(WebViewActivity.getUrlExtraKey())!!
        // The browser follows Twitter's redirect back to the app's callback.
        val connection = URL(authorize).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read instead of
        // fetched.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        val callback = connection.getHeaderField("Location")
        assertTrue(callback.startsWith("redzone://twitter-callback"))

        // The callback reaches the already open activity through newIntent, as a deep link into a
        // running screen would.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        assertSignedInAs(activity, "Pat Reader")
        assertEquals(listOf("TWITTER"), listOf(loginService().provider.orNull()))
    }

    @Test
    fun aSocialAccountTheServerDoesNotKnowIsNotFoundAndACancelledOneSendsNothing() {
        val activity = open()
        form(activity).chipSecond.performClick()
        answer(activity, "com.google.android.gms.auth.GOOGLE_SIGN_IN",
                Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-stranger"))
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(string(R.string.sign_in_account_not_found_title),
                dialogTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()

        form(activity).chipFirst.performClick()
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancelled Facebook result carries no data. After idling, the activity stays open and
        // nobody is logged in.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertFalse(loginService().isLoggedIn())
    }
}
