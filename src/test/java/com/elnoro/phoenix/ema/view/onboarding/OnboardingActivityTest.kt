/*
 * Routes an app update through launch into OnboardingActivity and checks the welcome screen.
 * Before each test the sections are cleared and a nonzero lastUpdateTime is set on the package,
 * and with that launch starts onboarding rather than home. Tapping the welcome view starts
 * HomeActivity, finishes onboarding and records that onboarding was shown.
 */
package com.elnoro.phoenix.ema.view.onboarding

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.kansascity.redzone.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest : AppTest() {

    @Before
    fun appUpdated() {
        // Sections are cleared so the launch loads them again.
        PhoenixApplication.sections = emptyMap()
        // An update over an earlier install: launch shows onboarding.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = 1000L
    }

    @After
    fun serverBack() {
        stopServer()
        startServer()
    }

    /**
     * The onboarding activity is built from the exact intent launch started it with, so any extras
     * launch set carry over.
     */
    private fun onboardingFromLaunch(): OnboardingActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(waitFor { startedBy(launch) != null })
        // Asserting the class first makes sure the intent taken next is the onboarding one.
        assertEquals(OnboardingActivity::class.java, startedBy(launch))
        val intent = shadowOf(launch).nextStartedActivity
        return Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
    }

    @Test
    fun launchAfterAnUpdateShowsWelcomeWhoseTapOpensHome() {
        val onboarding = onboardingFromLaunch()
        val welcome = onboarding.findViewById<View>(R.id.welcomeOnboardingView)
        assertTrue(waitFor { welcome.visibility == View.VISIBLE })
        // The new-changes header is for core markets only; this market is not one.
        assertEquals(View.GONE, onboarding.findViewById<View>(R.id.header).visibility)

        welcome.performClick()

        // Home is polled for because the welcome tap leads there asynchronously.
        assertTrue(waitFor { startedBy(onboarding) != null })
        assertEquals(HomeActivity::class.java, startedBy(onboarding))
        assertTrue(onboarding.isFinishing)
        // After this, AndroidCommons reports onboarding as shown for this context.
        assertTrue(AndroidCommons.isOnboardingShown(onboarding))
    }
}
