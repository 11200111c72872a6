/*
 * Fills in the sign-in form with a wrong password under Robolectric and checks that the failure
 * reaches the Logentries log tag. The form binding is reached through a view inside the fragment
 * hosted in the container.
 */
package com.elnoro.phoenix.ema.services.logentries

import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.databinding.SignInBinding
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import androidx.databinding.DataBindingUtil
import com.kansascity.redzone.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogEntriesServiceTest : AppTest() {

    @Test
    fun aFailedSignInIsLoggedRemotely() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java,
                SignInActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // findBinding resolves the binding from the email layout view, so any view inside the form
        // works as the starting point.
        val form = DataBindingUtil.findBinding<SignInBinding>(activity.supportFragmentManager
                .findFragmentById(R.id.container)!!.requireView().findViewById(R.id.emailInputLayout))!!
        form.emailInputEditText.setText("reader@example.com")
        form.passwordInputEditText.setText("wrong")
        // The result is checked through waitFor rather than immediately, because the log line
        // appears only after the sign-in attempt completes.
        form.signInButton.performClick()

        // The Logentries stand-in writes what the app sends under its own tag.
        assertTrue(waitFor { ShadowLog.getLogsForTag("Logentries").any { it.msg.contains("Error in SignInViewModel. Sign in") } })
    }
}
