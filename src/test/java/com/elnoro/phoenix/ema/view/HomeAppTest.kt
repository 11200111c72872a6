package com.elnoro.phoenix.ema.view

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.google.android.material.tabs.TabLayout
import com.kansascity.redzone.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Opens the home screen the way the app does (launch routes to it) and reads what it shows.
 */
abstract class HomeAppTest : AppTest() {

    /**
     * PhoenixApplication.sections outlives a single test. Clearing it makes launch load the
     * sections again.
     */
    @Before
    fun noSectionsYet() {
        PhoenixApplication.sections = emptyMap()
    }

    /**
     * extras edits the intent launch produced before home is built, the way a deep link adds its
     * keys.
     */
    fun homeFromLaunch(extras: (Intent) -> Unit = {}): HomeActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(waitFor { startedBy(launch) != null })
        val intent = shadowOf(launch).nextStartedActivity
        extras(intent)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Home counts as ready once the sections tabs exist.
        assertTrue(waitFor { home.findViewById<TabLayout>(R.id.sectionListTabs).tabCount > 0 })
        return home
    }

    /** Selects the section's tab and returns its front's list once it shows rows. */
    fun sectionFront(home: HomeActivity, name: String): RecyclerView {
        val tabs = home.findViewById<TabLayout>(R.id.sectionListTabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == name }.select()
        // The pager scrolls to the tab's page over animation frames: let a second of clock time pass.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        var list: RecyclerView? = null
        // Stops on rows or on the no-connection view, so a failed load does not wait out the
        // timeout.
        waitFor {
            list = sectionFragment(home, name)?.view?.findViewById(R.id.recyclerSection)
            (list?.childCount ?: 0) > 0 || errorShown(home)
        }
        return list!!
    }

    /** The section's page in the pager (HomeActivity.currentFragment is set before a new page exists). */
    fun sectionFragment(home: HomeActivity, name: String): androidx.fragment.app.Fragment? =
            home.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("section_name_key") == name }

    fun errorShown(home: HomeActivity): Boolean = home.findViewById<View>(R.id.noConnectionView)?.isShown == true

    /**
     * Collects visible, non-blank texts depth-first. A hidden TextView contributes nothing even
     * when its text is set.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the row at the adapter position as a finger would. */
    fun tap(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        waitFor { list.layoutManager!!.findViewByPosition(position) != null }
        val row = list.layoutManager!!.findViewByPosition(position)!!
        // Row edges are in the list's coordinates, which is what the list's touch events take.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up 50 ms apart at the same point make a tap rather than a long press or a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The URL of the page the activity opened (in-app browser or a view intent), or null. */
    fun openedUrl(activity: android.app.Activity): String? =
            shadowOf(activity).nextStartedActivity?.let { it.dataString ?: it.toUri(0) }
}
