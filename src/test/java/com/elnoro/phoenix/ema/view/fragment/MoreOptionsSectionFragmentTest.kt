/*
 * Opens the More front from a launched home screen and checks its served link rows. It then taps
 * one link and checks that WebViewActivity was started with that link's URL under "extra.url" and
 * its name under "browser.title".
 */
package com.elnoro.phoenix.ema.view.fragment

import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.elnoro.phoenix.ema.view.HomeAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreOptionsSectionFragmentTest : HomeAppTest() {

    @Test
    fun moreListsTheServedLinksAndATapOpensItsPageInTheInAppBrowser() {
        val home = homeFromLaunch()
        val more = sectionFront(home, "More")
        assertEquals(listOf("More", "Obituaries", "Contact us"), texts(more))

        // Row 2 is "Contact us" in the list asserted above.
        tap(more, 2)
        assertTrue(waitFor { startedBy(home) == WebViewActivity::class.java })
        val page = shadowOf(home).nextStartedActivity
        assertEquals("http://localhost:8787/home/more/contact.html", page.getStringExtra("extra.url"))
        assertEquals("Contact us", page.getStringExtra("browser.title"))
    }
}
