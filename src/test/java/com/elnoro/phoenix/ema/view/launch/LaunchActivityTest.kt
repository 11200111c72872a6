/*
 * Starts LaunchActivity against the stub server and checks where it routes. When the config is
 * served it goes to HomeActivity and fills PhoenixApplication.sections in served order. When the
 * server is down it shows an error dialog whose positive button retries. When the device looks
 * online but the config fails and the dialog goes unanswered, the activity finishes. The last case
 * swaps the Rx computation scheduler for a TestScheduler so time passes only when the test moves
 * it.
 */
package com.elnoro.phoenix.ema.view.launch

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.view.HomeActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest : AppTest() {

    @Before
    fun noSectionsYet() {
        // Sections are emptied before each test so the assertions see what this launch loaded.
        PhoenixApplication.sections = emptyMap()
    }

    @After
    fun serverBack() {
        // Undoes the computation scheduler handler installed by the timeout test.
        RxJavaPlugins.reset()
        // The server is stopped and started so it is running again after tests that stopped it.
        stopServer()
        startServer()
    }

    @Test
    fun configServedRoutesToHomeWithTheServedSections() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

        assertTrue(waitFor { startedBy(launch) != null })
        assertEquals(HomeActivity::class.java, startedBy(launch))
        assertEquals(listOf("Home", "Local", "Sports", "Business", "Weather", "More"), PhoenixApplication.sections.keys.toList())
        assertEquals("Home", PhoenixApplication.defaultSectionName)
    }

    @Test
    fun serverDownShowsTheErrorDialogWhoseRetryRoutesOnceTheServerIsBack() {
        stopServer()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The server is restarted before the positive button is clicked, so the retry succeeds and
        // routes on.
        startServer()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(waitFor { startedBy(launch) != null })
        assertEquals(HomeActivity::class.java, startedBy(launch))
    }

    @Test
    fun aConfigErrorWhileOnlineClosesTheAppWhenTheDialogIsLeftUnanswered() {
        val time = TestScheduler()
        // From here on, computation-scheduled delays do not run until the TestScheduler is
        // advanced.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // Online (the connectivity probe is answered) while the config server is down.
        val probe = StubServer.start(PROBE_PORT)
        System.setProperty("http.proxyPort", PROBE_PORT.toString())
        stopServer()
        try {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            // The dialog is showing but the activity has not closed yet, because no time has
            // passed on the test scheduler.
            assertFalse(launch.isFinishing)

            // Moving 10 seconds ahead fires the delay that closes the app.
            time.advanceTimeBy(10, TimeUnit.SECONDS)

            assertTrue(waitFor { launch.isFinishing })
        } finally {
            // The probe server is stopped even when an assertion fails, so its port is free again.
            probe.stop()
        }
    }

    private companion object {
        /**
         * A different port from the main stub server at 8787, so both can run at once.
         */
        const val PROBE_PORT = 8788
    }
}
