/*
 * Covers StoryDetailActivity under Robolectric from two entry points. One is tapping the first
 * news row of the Local front after launch. The other is an intent that loads a single story by
 * id, as the series list does. Both go through open, which waits until a StoryDetailFragment with
 * a view exists in the child manager of StoryDetailViewPagerFragment. Tests then read the page's
 * text views and the body WebView's shadow, and drive its WebView client by hand. They follow
 * started intents into the browser, photo viewer, video player, comments screen, share chooser and
 * series sheet. Ad placement is checked on a phone and, through qualifiers, a tablet.
 */
package com.elnoro.phoenix.ema.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.elnoro.phoenix.ema.view.fragment.SectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.kansascity.redzone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoryDetailActivityTest : AppTest() {

    /** Launch, home, the Local front, a tap on its first story: the story screen that tap starts. */
    private fun openFirstStoryOfLocalFront(): StoryDetailActivity {
        // The app is started the way a reader starts it, and the home screen is built from the
        // intent that launch started.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(waitFor { startedBy(launch) != null })
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        assertTrue(waitFor { home.supportFragmentManager.fragments.isNotEmpty() })
        // Page 1 is the Local front. Passing false skips the smooth scroll, so the page becomes
        // current without waiting for animation.
        home.findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager).setCurrentItem(1, false)
        var list: RecyclerView? = null
        assertTrue(waitFor {
            // The resumed SectionFragment is the page on screen. takeIf keeps the wait going until
            // its list has laid out rows.
            list = home.supportFragmentManager.fragments.filterIsInstance<SectionFragment>()
                    .firstOrNull { it.isResumed }?.view?.findViewById<RecyclerView>(R.id.recyclerSection)
                    ?.takeIf { it.childCount > 0 }
            list != null
        })
        val rows = list!!
        // The list mixes ads and stories, so each child is mapped to its adapter position and the
        // first one whose item is News is chosen.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { (rows.adapter as NewsWithAdsAdapter).getItems()[rows.getChildAdapterPosition(it)] is News }
        val time = SystemClock.uptimeMillis()
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        // A down and an up at the row's centre, 50 ms apart, reach the list as a tap, the same way
        // a finger's would.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // The intent the tap started is opened as a new StoryDetailActivity.
        return open(nextStarted(home))
    }

    /** The story screen as the series list starts it: one story, loaded by its id. */
    private fun openStoryById(id: String): StoryDetailActivity =
            open(Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity::class.java)
                    .putExtra("load_news_id_key", id)
                    .putExtra("news_index_key", 0)
                    .putExtra("section_title_key", "Local")
                    .putExtra("is_single_story", true)
                    .putExtra("is_opened_from_series_list", true))

    private fun open(intent: Intent): StoryDetailActivity {
        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup().get()
        // A null id accepts any page with a view, so this waits only for the first page to appear.
        assertTrue(waitFor { storyFragment(story, null) != null })
        return story
    }

    /**
     * first() throws if the pager fragment is not present.
     */
    private fun pager(story: StoryDetailActivity) =
            story.supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().first()

    /**
     * Story pages live in the pager fragment's child manager, not the activity's. A page counts
     * only once its view exists, and a null id matches any page.
     */
    private fun storyFragment(story: StoryDetailActivity, id: String?): StoryDetailFragment? =
            story.supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().firstOrNull()
                    ?.childFragmentManager?.fragments?.filterIsInstance<StoryDetailFragment>()
                    ?.firstOrNull { it.view != null && (id == null || it.currentNewsId == id) }

    /** The page of the story with this id, once its body's WebView has its client. */
    private fun loadedPage(story: StoryDetailActivity, id: String): StoryDetailFragment =
            storyFragment(story, id)!!.also { page -> assertTrue(waitFor { shadowOf(webView(page)).webViewClient != null }) }

    private fun text(fragment: StoryDetailFragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun webView(fragment: StoryDetailFragment) = fragment.requireView().findViewById<WebView>(R.id.newsContentWebView)

    private fun clickMenu(story: StoryDetailActivity, id: Int) {
        // performIdentifierAction runs the item's action as a menu tap would, without opening the
        // menu.
        story.findViewById<Toolbar>(R.id.articleHeader).menu.performIdentifierAction(id, 0)
    }

    /** A messaging app that takes shared text. */
    private fun shareTarget() {
        // Registers an app that answers plain-text ACTION_SEND, so a share has somewhere to
        // resolve.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
                        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.mms"; name = "Compose" } })
    }

    /**
     * Depth-first search for the first WebView below the view, or null if there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findWebView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun aStoryTappedOnTheSectionFrontShowsItsServedBody() {
        val story = openFirstStoryOfLocalFront()
        // The tapped first story of the Local front is the one with this id.
        val shown = storyFragment(story, "238900011")!!

        assertEquals("New library branch opens in the Northland", text(shown, R.id.newsTitleTextView))
        assertEquals("By Jane Reporter and Sam Writer | jreporter@kcstar.example", text(shown, R.id.authorNameTextView))
        assertEquals("Growing the Northland", text(shown, R.id.seriesTitle))
        // Waits until the body has been loaded with a base URL before reading its HTML.
        assertTrue(waitFor { shadowOf(webView(shown)).lastLoadDataWithBaseURL != null })
        val body = shadowOf(webView(shown)).lastLoadDataWithBaseURL.data
        assertTrue(body.contains("opened its newest branch in the Northland"))
        assertTrue(body.contains("KANSAS CITY"))
        assertTrue(body.contains("The branch holds 40,000 books."))
    }

    @Test
    fun aStoryPageKeepsItsBodyWhenItsViewIsRecreatedAndReleasesItWhenRemoved() {
        val story = openStoryById("238900011")
        val page = loadedPage(story, "238900011")
        val body = webView(page)
        // An embed whose code holds a dollar sign goes into the body as it is.
        assertTrue(waitFor { shadowOf(body).lastLoadDataWithBaseURL?.data?.contains("Opening-day tote bags cost $5.") == true })

        // Detach and attach recreate the page's view. assertSame then shows the same WebView
        // object comes back rather than a new one.
        pager(story).childFragmentManager.beginTransaction().detach(page).commitNow()
        pager(story).childFragmentManager.beginTransaction().attach(page).commitNow()
        assertSame(body, webView(page))

        // Once the page is removed, the WebView it kept must be destroyed.
        pager(story).childFragmentManager.beginTransaction().remove(page).commitNow()
        assertTrue(shadowOf(body).wasDestroyCalled())
    }

    @Test
    fun theNextStoryFooterTurnsThePagerToTheNextStory() {
        val story = openFirstStoryOfLocalFront()
        val shown = loadedPage(story, "238900011")
        // The WebView reports the body loaded; then the footer offers the next story.
        shadowOf(webView(shown)).webViewClient.onPageFinished(webView(shown), "http://localhost")
        // The footer stays hidden until the body reports it has finished loading.
        val footer = shown.requireView().findViewById<View>(R.id.nextStoryFooterContainer)
        assertTrue(waitFor { footer.visibility == View.VISIBLE })
        assertEquals("Road work closes two lanes on I-70 this weekend", text(shown, R.id.nextStoryFooterTitle))

        footer.performClick()

        val viewPager = pager(story).requireView().findViewById<ViewPager>(R.id.storyViewPager)
        // Clicking the footer turns the story pager from index 0 to 1 and updates the shared
        // currentNewsId.
        assertTrue(waitFor { viewPager.currentItem == 1 })
        assertEquals("238900012", StoryDetailViewPagerFragment.currentNewsId)
    }

    @Test
    fun shareOffersTheStoryTitleAndUrl() {
        shareTarget()
        val story = openStoryById("238900011")

        clickMenu(story, R.id.articleShareBtn)

        // The share is wrapped in a chooser, with the actual share intent carried in EXTRA_INTENT.
        val chooser = nextStarted(story)
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the title, a blank line, then the story's URL.
        assertEquals("New library branch opens in the Northland\n\nhttps://www.kansascity.com/news/local/article238900011.html",
                share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** A tap on a link of the body, as the WebView reports it. */
    private fun tap(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun linksInTheBodyOpenTheBrowserThePhotoAndTheVideo() {
        val story = openStoryById("238900011")
        val shown = loadedPage(story, "238900011")
        val client = shadowOf(webView(shown)).webViewClient

        // Each link is followed by nextStarted, which consumes that link's start so the next
        // assertion sees only its own.
        client.shouldOverrideUrlLoading(webView(shown), tap("https://www.kansascity.com/news/local/"))
        val browser = nextStarted(story)
        assertEquals(WebViewActivity::class.java.name, browser.component?.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, browser).setup().get()
        // The browser's WebView has no known id here, so it is found by searching the window.
        val loaded = shadowOf(findWebView(page.window.decorView)!!).lastLoadedUrl
        assertTrue(loaded.startsWith("https://www.kansascity.com/news/local/"))

        client.shouldOverrideUrlLoading(webView(shown), tap("http://localhost:8787/story/images/picture501.png"))
        val photo = nextStarted(story)
        assertEquals(PhotoViewerActivity::class.java.name, photo.component?.className)

        // The digits before -videoIngest become the video's lead_id, so this link yields 601.
        client.shouldOverrideUrlLoading(webView(shown), tap("http://localhost/601-videoIngest"))
        val video = nextStarted(story)
        assertEquals(VideoPlayerActivity::class.java.name, video.component?.className)
        assertEquals("601", video.getStringExtra("lead_id"))

        client.shouldOverrideUrlLoading(webView(shown), tap("mailto:northland@library.example"))
        // A mail link goes through a chooser that wraps an ACTION_SENDTO intent for the same
        // address.
        val mail = nextStarted(story).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:northland@library.example", mail.dataString)
        // An address with "tel" in it is mailed too, and a photo link the story lacks is ignored.
        client.shouldOverrideUrlLoading(webView(shown), tap("mailto:hotel@library.example"))
        assertEquals(Intent.ACTION_SENDTO, nextStarted(story).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        client.shouldOverrideUrlLoading(webView(shown), tap("http://localhost:8787/story/images/picture999.png"))
        // Runs pending main-thread work so that a late start, if any, would show up before the
        // check that none happened.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(story).nextStartedActivity)
    }

    @Test
    fun facebookCommentsOpenForTheStory() {
        val story = openStoryById("238900011")

        // The comment count is shown in the action view of the toolbar's comment item.
        val commentItem = story.findViewById<Toolbar>(R.id.articleHeader).menu.findItem(R.id.articleCommentBtn)
        // The served share count: three comments on the story's toolbar button.
        assertTrue(waitFor { commentItem.actionView?.findViewById<TextView>(R.id.numberOfFacebookComments)?.text == "3" })

        clickMenu(story, R.id.articleCommentBtn)

        val comments = nextStarted(story)
        assertEquals(FacebookCommentsActivity::class.java.name, comments.component?.className)
        val activity = Robolectric.buildActivity(FacebookCommentsActivity::class.java, comments).setup().get()
        // The comments page is loaded as inline HTML that names the story URL and includes the SDK
        // script.
        val page = shadowOf(activity.findViewById<WebView>(R.id.facebookCommentsWebView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("https://www.kansascity.com/news/local/article238900011.html"))
        assertTrue(page.data.contains("js.src = \"https://connect.facebook.net/"))
    }

    @Test
    fun aGalleryStoryLeadOpensTheServedPhotos() {
        val story = openStoryById("238900014")
        val shown = loadedPage(story, "238900014")

        // For a gallery story, clicking the lead area opens the photo viewer rather than a single
        // photo.
        shown.requireView().findViewById<View>(R.id.leadAssetContainer).performClick()

        val viewer = nextStarted(story)
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component?.className)
        val photos = Robolectric.buildActivity(PhotoViewerActivity::class.java, viewer).setup().get()
        val photoPager = photos.findViewById<ViewPager>(R.id.photosViewPager)
        // The viewer loads the gallery's photos itself, so the test waits until its pager shows
        // four.
        assertTrue(waitFor { photoPager.adapter?.count == 4 })

        shareTarget()
        // With the second photo current, the share gives the gallery title, a blank line, then
        // that photo's URL.
        photoPager.currentItem = 1
        shadowOf(photos).clickMenuItem(R.id.sharePhotoViewer)
        val share = nextStarted(photos).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Photos: Fall festival fills Union Station\n\nhttp://localhost:8787/story/images/picture702.png",
                share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theLeadOfAPlainStoryOpensItsLeadPhotoAlone() {
        val story = openStoryById("238900011")
        val shown = loadedPage(story, "238900011")

        shown.requireView().findViewById<View>(R.id.leadAssetContainer).performClick()

        val viewer = nextStarted(story)
        // leadItem is passed as a serializable list; for a plain story it holds only the lead
        // photo, id 500.
        @Suppress("UNCHECKED_CAST")
        val items = viewer.getSerializableExtra("leadItem") as List<com.elnoro.phoenix.ema.services.api.commons.model.LeadItem>
        assertEquals(listOf("500"), items.map { it.id })
        // A lead photo without a thumbnail leaves the viewer empty rather than closing the app.
        viewer.putExtra("leadItem", ArrayList(items.map { it.copy(thumbnail = "") }))
        val photos = Robolectric.buildActivity(PhotoViewerActivity::class.java, viewer).setup().get()
        assertEquals(0, photos.findViewById<ViewPager>(R.id.photosViewPager).adapter?.count ?: 0)
    }

    @Test
    fun aStoryThatCannotBeLoadedSendsTheReaderBackToTheAppStart() {
        // No story is served for this id, and the intent gives no index or section title.
        val story = Robolectric.buildActivity(StoryDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity::class.java)
                        .putExtra("load_news_id_key", "999")
                        .putExtra("is_single_story", true)).setup().get()

        // Failing to load starts LaunchActivity and finishes the story screen.
        val started = nextStarted(story)
        assertEquals(LaunchActivity::class.java.name, started.component?.className)
        assertTrue(story.isFinishing)
    }

    @Test
    fun aVideoWithABrightcoveIdPlaysFromTheCatalogRatherThanItsMp4() {
        val story = openStoryById("238900011")
        val shown = loadedPage(story, "238900011")
        // The same video link as in the link test, this time followed into the player.
        shadowOf(webView(shown)).webViewClient.shouldOverrideUrlLoading(webView(shown), tap("http://localhost/601-videoIngest"))

        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, nextStarted(story)).setup().get()
        val videoView = player.findViewById<com.brightcove.player.view.BaseVideoView>(R.id.brightcoveVideoView)

        assertTrue(waitFor { videoView.isPlaying })
        // The playing video is identified by its catalog id rather than by a source URL.
        assertEquals("6123456789001", videoView.currentVideo.id)
    }

    @Test
    fun aVideoStoryLeadPlaysTheServedVideoToTheEnd() {
        val story = openStoryById("238900012")
        val shown = loadedPage(story, "238900012")

        shown.requireView().findViewById<View>(R.id.leadAssetContainer).performClick()

        // A video lead opens the player directly rather than the photo viewer.
        val intent = nextStarted(story)
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val videoView = player.findViewById<com.brightcove.player.view.BaseVideoView>(R.id.brightcoveVideoView)
        assertTrue(waitFor { videoView.isPlaying })
        // This lead's video plays from its served mp4 source.
        assertEquals("http://localhost:8787/story/media/v602.mp4", videoView.currentVideo.sourceUrl)
        // The progress bar hides once playback is under way.
        assertTrue(waitFor { player.findViewById<View>(R.id.brightcoveVideoProgressBar).visibility == View.GONE })

        // Advancing the main looper's clock lets playback run on to its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))

        // Stopped with the position equal to the duration means the video played to the end rather
        // than pausing partway.
        assertTrue(!videoView.isPlaying && videoView.currentPosition == videoView.duration)
    }

    /** The rows of the series sheet the "more stories" button opens: title to text colour. */
    private fun openSeriesList(story: StoryDetailActivity): Map<String, Int> {
        storyFragment(story, null)!!.requireView().findViewById<View>(R.id.showMoreStoriesButton).performClick()
        var rows: RecyclerView? = null
        assertTrue(waitFor {
            val sheet = story.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG") as? androidx.fragment.app.DialogFragment
            // The sheet's dialog may not exist yet on early checks, hence the safe calls; takeIf
            // keeps waiting until all three rows are bound.
            rows = sheet?.dialog?.findViewById<View>(android.R.id.content)?.let { findList(it) }?.takeIf { it.childCount == 3 }
            rows != null
        })
        return (0 until rows!!.childCount).map { rows!!.getChildAt(it).findViewById<TextView>(R.id.byline) }
                .associate { it.text.toString() to it.currentTextColor }
    }

    /**
     * Depth-first search for the first RecyclerView below the view, or null if there is none.
     */
    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findList(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun theSeriesListOpensATappedStoryAndShowsItReadAfterwards() {
        val story = openStoryById("238900011")
        val road = "Road work closes two lanes on I-70 this weekend"
        // A subscriber-only story's title leads with its lock icon.
        val unread = openSeriesList(story).mapKeys { it.key.trim() }
        // All three stories are listed, with keys trimmed so the leading icon space does not
        // change a title.
        assertEquals(setOf("New library branch opens in the Northland", road, "Food trucks return to the River Market"), unread.keys)
        val black = story.getColor(R.color.black)
        // Before anything is read, every row uses the black text colour.
        assertTrue(unread.values.all { it == black })

        val sheet = story.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG") as androidx.fragment.app.DialogFragment
        // The sheet is still open, so its list is looked up again to click a row.
        val rows = findList(sheet.dialog!!.findViewById(android.R.id.content))!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.byline).text.toString() == road }.performClick()

        // Tapping a row starts a new story screen that loads the story by id, rather than paging
        // the current one.
        val opened = nextStarted(story)
        assertEquals(StoryDetailActivity::class.java.name, opened.component?.className)
        assertEquals("238900012", opened.getStringExtra("load_news_id_key"))
        val next = open(opened)
        assertEquals(road, text(storyFragment(next, "238900012")!!, R.id.newsTitleTextView))
        // Back on the first screen the sheet is reopened until the road-work row shows grey,
        // marking it as read.
        assertTrue(waitFor { openSeriesListIfClosed(story).mapKeys { it.key.trim() }[road] == story.getColor(R.color.gray) })
    }

    private fun openSeriesListIfClosed(story: StoryDetailActivity): Map<String, Int> {
        // Waits for the earlier sheet to be dismissed so the tag lookup finds the new one.
        waitFor { story.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG") == null }
        return openSeriesList(story)
    }

    @Test
    fun onAPhoneTheAdhesionBannerAsksForThePhoneUnitAndHidesWithoutFill() {
        val story = openStoryById("238900011")
        val container = story.findViewById<android.view.ViewGroup>(R.id.storyAdhesionAdsContainer)

        // The banner is added to the adhesion container once the screen is up.
        assertTrue(waitFor { container.childCount == 1 })
        val banner = container.getChildAt(0) as com.google.android.gms.ads.doubleclick.PublisherAdView
        // A phone screen requests the phone ad unit.
        assertEquals("/0000000/redzone/phone", banner.adUnitId)
        // The stand-in serves no ad: the container stays out of sight.
        assertTrue(waitFor { container.visibility == View.GONE })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun onATabletTheStoryGetsTheAdColumnWithTheTabletUnitAndNoAdhesionBanner() {
        val story = openStoryById("238900011")
        val shown = loadedPage(story, "238900011")

        // Reporting the body loaded is what lets the page fill its ad column.
        shadowOf(webView(shown)).webViewClient.onPageFinished(webView(shown), "http://localhost")

        val column = shown.requireView().findViewById<WebView>(R.id.rightContainerFirstAddWebView)
        assertTrue(waitFor { shadowOf(column).lastLoadDataWithBaseURL != null })
        // The ad column is an inline HTML page that requests the tablet ad unit.
        assertTrue(shadowOf(column).lastLoadDataWithBaseURL.data.contains("/0000000/redzone/tablet"))
        // On the tablet layout the adhesion container gets no banner.
        assertEquals(0, story.findViewById<android.view.ViewGroup>(R.id.storyAdhesionAdsContainer).childCount)
    }
}
