package com.elnoro.phoenix.ema

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Base of the tests that run the app as it runs for a user: PhoenixApplication's own Koin graph,
 * against the stub server on this machine.
 */
abstract class AppTest {

    @Before
    fun device() {
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    }

    @After
    fun stopApp() {
        // Each test starts the application's Koin graph again, and Koin refuses a second start
        // while one is still running.
        stopKoin()
    }

    /**
     * Runs the main looper while background work goes on, until the condition holds (30 s at most).
     */
    fun waitFor(condition: () -> Boolean): Boolean {
        // 600 rounds with a 50 ms sleep each is about 30 s, plus the time idle() and the condition
        // take.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            // The sleep gives background threads time to post results that the next idle() then
            // runs.
            Thread.sleep(50)
        }
        return false
    }

    /** The activity the given one started, or null. */
    fun startedBy(activity: Activity): Class<*>? =
            shadowOf(activity).peekNextStartedActivity()?.component?.className?.let { Class.forName(it) }

    /** The next intent the given activity started, once it has started one. */
    fun nextStarted(activity: Activity): Intent {
        // Peeking does not consume the intent. Asserting here fails the test instead of returning
        // null below.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        // This consumes the intent, so a later call waits for a newer one.
        return shadowOf(activity).nextStartedActivity
    }

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The connectivity probe asks the stub server too (it answers generate_204).
            System.setProperty("http.proxyHost", "localhost")
            // All plain HTTP goes through the stub server's port. The properties stay set for the
            // whole JVM.
            System.setProperty("http.proxyPort", StubServer.DEFAULT_PORT.toString())
            // Spinners report a selection as a device does (after layout, only for a real item),
            // not at once from every setSelection call.
            System.setProperty("robolectric.useRealSpinnerSelection", "true")
            server = StubServer.start(StubServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            // Cleared so a later stopServer after a restart in a test stops only the current
            // server.
            server = null
        }
    }
}
