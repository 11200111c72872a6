/*
 * Drives HomeActivity under Robolectric, reached through LaunchActivity by homeFromLaunch. It
 * covers the adhesion ad surviving a detach and attach of its fragment, switching sections from
 * the tab strip, the print-edition menu item, and opening a story from a notification. The
 * print-edition tests check the sign-in, token reuse and no-access outcomes. tapPrintEdition fires
 * the menu item and returns whatever activity that started. signIn completes the sign-in screen
 * that call started, and browserUrl reads a URL only from a WebViewActivity intent. Sign-in state
 * and the stored edition token carry over between taps in one test, so the order of taps matters.
 */
package com.elnoro.phoenix.ema.view

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.notifications.PhoenixFirebaseMessagingService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessagingService
import com.kansascity.redzone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : HomeAppTest() {

    private fun tapPrintEdition(home: HomeActivity): Intent? {
        home.onOptionsItemSelected(RoboMenuItem(R.id.homeActionPrintEdition))
        // The wait ends on either an activity start or a visible dialog, because a signed-in
        // reader without access gets a dialog and no start.
        waitFor { shadowOf(home).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        // Unlike the peek above, nextStartedActivity consumes the intent, so the next tap sees
        // only its own start. It is null when only a dialog appeared.
        return shadowOf(home).nextStartedActivity
    }

    /** Signs in on the sign-in screen the home screen started. */
    private fun signIn(started: Intent, email: String, password: String) {
        assertEquals(SignInActivity::class.java.name, started.component?.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, started).setup().get()
        signIn.findViewById<TextInputLayout>(R.id.emailInputLayout).editText!!.setText(email)
        signIn.findViewById<TextInputLayout>(R.id.passwordInputLayout).editText!!.setText(password)
        // The button is found by its label text, and the first { it is Button } below skips any
        // other view showing the same text.
        val buttons = ArrayList<android.view.View>().also {
            signIn.window.decorView.findViewsWithText(it, signIn.getString(R.string.sign_in_button_label), android.view.View.FIND_VIEWS_WITH_TEXT)
        }
        buttons.first { it is Button }.performClick()
        // The sign-in screen finishing is the sign of success; later taps on home then see a
        // signed-in reader.
        assertTrue(waitFor { signIn.isFinishing })
    }

    /**
     * Returns null for a null intent or for any target other than WebViewActivity.
     */
    private fun browserUrl(intent: Intent?): String? =
            intent?.takeIf { it.component?.className == WebViewActivity::class.java.name }?.getStringExtra(WebViewActivity.getUrlExtraKey())

    /** Picks the section's tab in the sections menu; returns the texts its front shows. */
    private fun pickSection(home: HomeActivity, name: String, position: Int): List<String> {
        val tabs = home.findViewById<TabLayout>(R.id.sectionListTabs)
        tabs.getTabAt(position)!!.select()
        assertEquals(name, tabs.getTabAt(position)!!.text)
        var shown = emptyList<String>()
        waitFor {
            // Only resumed fragments whose section_name_key matches count, so a neighbouring page
            // of another section cannot end the wait; an empty text list keeps waiting.
            shown = home.supportFragmentManager.fragments.filter { it.isResumed && it.arguments?.getString("section_name_key") == name }
                    .flatMap { f -> f.view?.let { texts(it) } ?: emptyList() }
            shown.isNotEmpty()
        }
        return shown
    }

    @Test
    fun theAdhesionBannerMovesIntoItsRecreatedView() {
        val home = homeFromLaunch()
        val ads = home.supportFragmentManager.findFragmentById(R.id.adhesionAdsFragment)!!
        assertTrue(waitFor { (ads.requireView() as ViewGroup).childCount == 1 })
        val banner = (ads.requireView() as ViewGroup).getChildAt(0)

        // commitNow runs each transaction at once, so the fragment's view is torn down and rebuilt
        // while the fragment instance stays the same.
        home.supportFragmentManager.beginTransaction().detach(ads).commitNow()
        home.supportFragmentManager.beginTransaction().attach(ads).commitNow()

        assertTrue(waitFor { (ads.requireView() as ViewGroup).childCount == 1 })
        // The same banner object must be moved into the new view rather than a fresh one built.
        assertSame(banner, (ads.requireView() as ViewGroup).getChildAt(0))
    }

    @Test
    fun theSectionsMenuSwitchesTheFrontShown() {
        val home = homeFromLaunch()

        assertTrue(pickSection(home, "Sports", 2).contains("Royals name new pitching coach"))
        // Selecting tab position 2 must move the pager to page 2, so tab and page indexes line up.
        assertEquals(2, home.findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager).currentItem)
    }

    @Test
    fun printEditionAsksASignedOutReaderToSignInThenOpensTheEditionWithItsToken() {
        val home = homeFromLaunch()

        // The reader starts signed out, so the first tap must lead to the sign-in screen.
        signIn(tapPrintEdition(home)!!, "print@example.com", "printpass1")

        val edition = browserUrl(tapPrintEdition(home))!!
        assertTrue(edition, edition.startsWith("http://localhost:8787/home/eedition/edition.html"))
        // This is the token stored by the second tap; the third tap must leave it unchanged.
        val token = AndroidCommons.getValidEditionJwt(home).orNull()!!
        // A later open reuses the stored token.
        assertTrue(browserUrl(tapPrintEdition(home))!!.startsWith("http://localhost:8787/home/eedition/edition.html"))
        assertEquals(token, AndroidCommons.getValidEditionJwt(home).orNull())
    }

    @Test
    fun aReaderWithoutPrintAccessIsOfferedCustomerServiceWhichOpensItsPage() {
        val home = homeFromLaunch()
        signIn(tapPrintEdition(home)!!, "reader@example.com", "redzone123")

        // For a reader without print access no activity starts; a dialog is shown instead.
        assertNull(tapPrintEdition(home))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.edition_invalid_entitlement_dialog_msg),
                dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("http://localhost:8787/home/eedition/customer-service.html", browserUrl(nextStarted(home)))
        // No edition token may be stored for a reader who was refused.
        assertTrue(AndroidCommons.getValidEditionJwt(home).isEmpty())
    }

    @Test
    fun aNotificationOpensItsStoryAndALinkToAnUnknownStoryKeepsHome() {
        homeFromLaunch()
        // The real messaging service builds the notification, so its content intent carries the
        // extras that HomeActivity reads.
        Robolectric.buildService(PhoenixFirebaseMessagingService::class.java,
                Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Library").putExtra("body", "opens")
                        .putExtra("storyUrl", "https://www.kansascity.com/news/local/article238900011.html")).create().startCommand(0, 1)
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        assertTrue(waitFor { notifications.allNotifications.isNotEmpty() })
        val open = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent

        // The notification's saved content intent becomes the home screen's launch intent.
        val home = Robolectric.buildActivity(HomeActivity::class.java, open).setup().get()

        assertTrue(waitFor { startedBy(home) == StoryDetailActivity::class.java })
        // Consumes the story start so it cannot satisfy later checks.
        shadowOf(home).nextStartedActivity
        // The story list handed to StoryDetailActivity holds just the story whose URL the
        // notification carried.
        assertEquals(listOf("New library branch opens in the Northland"), StoryDetailActivity.stories.map { (it as News).title })

        // This story URL matches no served story, so home must start nothing.
        val unknown = homeFromLaunch { it.putExtra("key_story_url", "https://www.kansascity.com/news/article1.html") }
        waitFor { false }
        assertNull(startedBy(unknown))
    }
}
