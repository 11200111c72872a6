/*
 * Checks that AccountLookupActivity's lookup button starts an intent wrapping a SENDTO mail intent
 * in EXTRA_INTENT, addressed to the customer support address the served config provides.
 */
package com.elnoro.phoenix.ema.view.signin.accountlookup

import android.content.Intent
import androidx.databinding.DataBindingUtil
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.databinding.AccountLookupViewBinding
import com.kansascity.redzone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountLookupActivityTest : AppTest() {

    @Test
    fun lookupOpensTheMailAppToTheServedCustomerSupportAddress() {
        val lookup = Robolectric.buildActivity(AccountLookupActivity::class.java,
                AccountLookupActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        val form = DataBindingUtil.findBinding<AccountLookupViewBinding>(
                lookup.supportFragmentManager.findFragmentById(R.id.container)!!.requireView())!!

        form.lookupButton.performClick()

        // The started intent carries the mail intent as its EXTRA_INTENT parcelable; the !! fails
        // the test if it is missing.
        val mail = nextStarted(lookup).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@redzone.example.com", mail.data.toString())
    }
}
