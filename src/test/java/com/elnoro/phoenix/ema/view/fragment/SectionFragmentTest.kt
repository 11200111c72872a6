/*
 * Runs the section fronts inside a launched home screen against the stub server. It checks the
 * rows NewsWithAdsAdapter holds, taps rows to open a story or move the section pager, and triggers
 * pull to refresh. It also covers the error view with retry, and moving between a subsection and
 * its parent in the spinner. StubServer.failing starts true, so the Weather front fails until the
 * error test switches it off, and the @After puts it back. Server stops are wrapped so the server
 * always runs again for the next step.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.view.HomeAppTest
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.kansascity.redzone.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SectionFragmentTest : HomeAppTest() {

    @After
    fun weatherFailsAgain() {
        // The error test sets failing to false partway through, so it is set back to true to keep
        // the starting state the next test expects.
        StubServer.failing = true
    }

    /**
     * The cast throws ClassCastException if the list's adapter is not a NewsWithAdsAdapter.
     */
    private fun items(list: androidx.recyclerview.widget.RecyclerView) = (list.adapter as NewsWithAdsAdapter).getItems()

    @Test
    fun homeFrontListsTheLeadStoryAndEachSectionUnderItsHeaderAndATapOpensTheStory() {
        val home = homeFromLaunch()
        val list = sectionFront(home, "Home")
        val rows = items(list)
        assertEquals(NewsType.TOP_STORY_CELL, (rows.first() as News).newsType)
        assertEquals(listOf("Local", "Sports", "Business"), rows.filterIsInstance<StickyHeaderItem>().map { it.title })
        assertTrue(rows.any { it is AdItem })
        // Pausing and resuming the front keeps one header decorator on its list.
        val front = sectionFragment(home, "Home")!!
        // Capping the fragment at STARTED and then at RESUMED runs it through a pause and a resume
        // without leaving the screen.
        home.supportFragmentManager.beginTransaction().setMaxLifecycle(front, Lifecycle.State.STARTED).commitNow()
        home.supportFragmentManager.beginTransaction().setMaxLifecycle(front, Lifecycle.State.RESUMED).commitNow()
        assertEquals(1, list.itemDecorationCount)

        // This adapter row index is used again below as the index into the handed-over stories.
        // The assertion therefore holds only if that list lines up with the adapter rows.
        val storyRow = rows.indexOfFirst { it is News && it.title == "New library branch opens in the Northland" }
        tap(list, storyRow)
        assertTrue(waitFor { startedBy(home) == StoryDetailActivity::class.java })
        assertEquals("New library branch opens in the Northland",
                (StoryDetailActivity.stories[storyRow] as News).title)
    }

    @Test
    fun moreStoriesAndAHeaderOpenTheirSectionAndPullToRefreshReloads() {
        val home = homeFromLaunch()
        val list = sectionFront(home, "Home")
        val pager = home.findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager)

        tap(list, items(list).indexOfFirst { it is StickyHeaderItem && it.title == "Sports" })
        // Pager item 2 is Sports in the served order Home, Local, Sports, so the header tap moved
        // to its section.
        assertTrue(waitFor { pager.currentItem == 2 })

        val homeList = sectionFront(home, "Home")
        // The more-stories row moves the pager to item 1, Local.
        tap(homeList, items(homeList).indexOfFirst { it is MoreSectionItem })
        assertTrue(waitFor { pager.currentItem == 1 })

        // Pull to refresh on the Local front loads it again.
        val local = sectionFront(home, "Local")
        val refresh = (local.parent as androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
        // The private mListener field is read by reflection and invoked directly, which runs the
        // fragment's refresh in place of a swipe gesture.
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
                .apply { isAccessible = true }.get(refresh) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // Waiting on both conditions makes sure the reload has finished and drawn rows, not just
        // started.
        assertTrue(waitFor { !refresh.isRefreshing && local.childCount > 0 })
        assertTrue(texts(local).contains("New library branch opens in the Northland"))
    }

    @Test
    fun aFailingSectionShowsTheErrorAndRetryLoadsItOnceTheServerAnswers() {
        val home = homeFromLaunch()
        val weather = sectionFront(home, "Weather")
        val message = home.findViewById<TextView>(R.id.noConnectionTextView)
        val retry = home.findViewById<View>(R.id.noConnectionRetryButton)
        // Because failing is true, Weather's first load ends in the server error message with
        // retry offered.
        assertTrue(errorShown(home))
        assertEquals(home.getString(R.string.error_server), message.text.toString())
        assertEquals(View.VISIBLE, retry.visibility)

        // A retry while the server still fails shows the error again.
        retry.performClick()
        // The error must come back after this retry, since the server still fails.
        assertTrue(waitFor { errorShown(home) })

        StubServer.failing = false
        retry.performClick()
        // With the server answering, the retry fills the Weather front and hides the error.
        assertTrue(waitFor { texts(weather).contains("First snow of the season expected Friday") })
        assertFalse(errorShown(home))
    }

    @Test
    fun aSubsectionLoadsItsStoriesAndPickingTheParentAgainReturnsToIt() {
        val home = homeFromLaunch()
        val sports = sectionFront(home, "Sports")
        val spinner = sectionFragment(home, "Sports")!!.requireView().findViewById<Spinner>(R.id.subsectionsSpinner)
        assertTrue(spinner.isShown)
        assertEquals(listOf("Sports", "Chiefs"), (0 until spinner.count).map { (spinner.getItemAtPosition(it) as Section).name })
        // A subsection that fails to load leaves the spinner on the one shown.
        stopServer()
        // The restart sits in finally so a failed assertion cannot leave the server down for the
        // steps and tests that follow.
        try {
            spinner.setSelection(1)
            // Selection 1 is tried while the server is down, and the spinner falls back to
            // position 0.
            assertTrue(waitFor { spinner.selectedItemPosition == 0 })
        } finally {
            startServer()
        }


        // With the server back, the Chiefs subsection loads.
        spinner.setSelection(1)
        // A subscriber-only title leaves room for its lock icon.
        assertTrue(waitFor { texts(sports).any { it.trim() == "Chiefs activate star receiver before Sunday's game" } })
        // Choosing the parent again brings back the Sports stories.
        spinner.setSelection(0)
        assertTrue(waitFor { texts(sports).contains("Royals name new pitching coach") })
    }
}
