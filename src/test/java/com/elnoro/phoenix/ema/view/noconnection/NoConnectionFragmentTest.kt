/*
 * Checks the home screen when offline. A first launch reads the sections from the server, then the
 * server is stopped and home is launched again. That second home shows the no-connection banner
 * with close offered and retry hidden, and its Local front still lists the stories from the first
 * visit. Closing the banner hides the error, and the @After starts the server again.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.view.View
import android.widget.TextView
import com.elnoro.phoenix.ema.view.HomeAppTest
import com.kansascity.redzone.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoConnectionFragmentTest : HomeAppTest() {

    @After
    fun serverBack() {
        stopServer()
        startServer()
    }

    @Test
    fun offlineTheBannerOffersCloseAndTheFrontShowsTheCachedSection() {
        // A first visit reads the sections from the server and keeps them.
        sectionFront(homeFromLaunch(), "Local")
        // The server goes down only after the first visit has loaded Local.
        stopServer()

        val home = homeFromLaunch()
        assertTrue(waitFor { errorShown(home) })
        assertEquals(home.getString(R.string.error_no_connection),
                home.findViewById<TextView>(R.id.noConnectionTextView).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.noConnectionCloseButton).visibility)
        // Retry is hidden in the offline banner, unlike the server-error banner, which shows it.
        assertEquals(View.GONE, home.findViewById<View>(R.id.noConnectionRetryButton).visibility)

        val local = sectionFront(home, "Local")
        // The server is down, so these rows can only come from what the first visit kept.
        assertTrue(waitFor { texts(local).contains("New library branch opens in the Northland") })

        // Close dismisses the banner without a reload.
        home.findViewById<View>(R.id.noConnectionCloseButton).performClick()
        assertTrue(waitFor { !errorShown(home) })
    }
}
