/*
 * Robolectric tests of the password reset screen. The first test opens it from sign-in through the
 * link in the sign-in header, sends an address, waits for the message-sent dialog and checks that
 * the dialog's button finishes the screen. The second test starts the screen directly and sends
 * two addresses: a malformed one, which gets a field error and starts nothing, and an unknown one,
 * which gets its own error and starts account lookup. The helpers reach the form's binding through
 * the fragment in R.id.container, and the dialog through that fragment's child fragment manager.
 */
package com.elnoro.phoenix.ema.view.signin.reset

import android.text.Spanned
import android.text.style.ClickableSpan
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.databinding.ForgotPasswordBinding
import com.elnoro.phoenix.ema.databinding.SignInBinding
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.accountlookup.AccountLookupActivity
import com.kansascity.redzone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest : AppTest() {

    /**
     * The binding is found from the root view of the container fragment; the !! make the test fail
     * with a NullPointerException if either the fragment or the binding is missing.
     */
    private fun form(activity: ResetPasswordActivity): ForgotPasswordBinding = DataBindingUtil.findBinding(
            activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView())!!

    private fun send(activity: ResetPasswordActivity, email: String) {
        form(activity).emailInputEditText.setText(email)
        form(activity).sendButton.performClick()
    }

    /**
     * Gives null until a fragment with this tag has been added.
     */
    private fun messageSentDialog(activity: ResetPasswordActivity): DialogFragment? =
            activity.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager
                    .findFragmentByTag("message_sent_dialog_fragment_tag") as DialogFragment?

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun fromSignInAKnownEmailGetsTheMessageSentDialogWhoseButtonClosesTheScreen() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java,
                SignInActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // The binding is looked up from the emailInputLayout view inside the sign-in fragment, and
        // its header text carries the reset link.
        val link = DataBindingUtil.findBinding<SignInBinding>(signIn.supportFragmentManager.findFragmentById(R.id.container)!!
                .requireView().findViewById(R.id.emailInputLayout))!!.headerTextView
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        assertTrue(waitFor { startedBy(signIn) != null })
        assertEquals(ResetPasswordActivity::class.java, startedBy(signIn))
        // The reset screen is built from the intent that sign-in actually started, not from a
        // fresh one.
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()

        send(reset, "print@example.com")

        assertTrue(waitFor { messageSentDialog(reset)?.dialog?.isShowing == true })
        assertNull(form(reset).emailInputLayout.error)
        // android.R.id.button1 is the dialog's positive button.
        messageSentDialog(reset)!!.dialog!!.findViewById<android.widget.Button>(android.R.id.button1).performClick()
        assertTrue(waitFor { reset.isFinishing })
    }

    @Test
    fun anUnknownEmailIsToldSoAndOpensTheAccountLookupAndAnInvalidOneIsNotSent() {
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java,
                ResetPasswordActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()

        // The malformed address is checked without waitFor, so its error must be set as soon as
        // the send button is clicked.
        send(reset, "not-an-email")
        assertEquals(string(R.string.sign_in_invalid_email), form(reset).emailInputLayout.error?.toString())
        assertNull(startedBy(reset))

        // The same screen is reused: this second send must replace the earlier error with the
        // unknown-email message.
        send(reset, "nobody@example.com")
        assertTrue(waitFor { startedBy(reset) != null })
        assertEquals(AccountLookupActivity::class.java, startedBy(reset))
        assertEquals(string(R.string.reset_password_unknown_email), form(reset).emailInputLayout.error?.toString())
        assertNull(messageSentDialog(reset))
    }
}
