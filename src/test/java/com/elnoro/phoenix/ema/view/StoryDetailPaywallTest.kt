package com.elnoro.phoenix.ema.view

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.kansascity.redzone.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The meter on the story screen, against the stub server's served limit (3 stories signed out). */
@RunWith(RobolectricTestRunner::class)
class StoryDetailPaywallTest : AppTest(), KoinComponent {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun resetStore() = PlayStoreStandIn.resetForTest()

    @Test
    fun readingPastTheMeterShowsTheStopPanelAndASubscriberReadsOn() {
        // A fixed ANDROID_ID is written before the first open, so every open in this test runs
        // under the same device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "paywall-reader")
        // The two sections are joined into one list that the indices 1 to 4 point into, so it must
        // hold at least five stories or stories[4] throws.
        val stories = section("sports", "Sports") + section("business", "Business")
        // Three stories opened from the front are within the meter.
        (1..3).forEach { assertEquals(View.GONE, stopPanel(open(stories, it), stories[it]).visibility) }

        // The fourth open passes the limit, and the panel is polled for because it is shown only
        // after the asynchronous metering answer.
        val stopped = open(stories, 4)
        assertTrue(waitFor { stopPanel(stopped, stories[4]).visibility == View.VISIBLE })
        assertTrue(page(stopped, stories[4]).childFragmentManager.findFragmentById(R.id.stop_paywall_container) is CreateAccountStopPanelFragment)

        // A subscription the store holds lets the reader through.
        PlayStoreStandIn.setPurchaseForTest(Purchase("{\"productId\":\"redzone_digital_monthly\",\"purchaseToken\":\"held\"}", "sig"))
        // The same story is opened again with the purchase held, and now neither the panel's view
        // nor a fragment in its container is present.
        val subscriber = open(stories, 4)
        assertEquals(View.GONE, stopPanel(subscriber, stories[4]).visibility)
        assertEquals(null, page(subscriber, stories[4]).childFragmentManager.findFragmentById(R.id.stop_paywall_container))
    }

    /** The story screen as the section front opens it, once its page's paywall answer came. */
    private fun open(stories: List<News>, index: Int): StoryDetailActivity {
        // The static list is set before the activity is built, and the index picks the story
        // shown.
        StoryDetailActivity.stories = stories
        // The Metering entries are counted before the build so the wait below only passes on a new
        // answer; with 3 entries already logged it waits for a 4th.
        val answers = ShadowLog.getLogsForTag("Metering").size
        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, Intent(app, StoryDetailActivity::class.java)
                .putExtra("section_title_key", "Sports").putExtra("news_index_key", index)).setup().get()
        // Both conditions are needed because stopPanel calls requireView, which throws while the
        // matching page has no view yet.
        assertTrue(waitFor { ShadowLog.getLogsForTag("Metering").size > answers && page(story, stories[index]).view != null })
        return story
    }

    /**
     * Matching on currentNewsId picks the right page when the pager's child manager holds more
     * than one StoryDetailFragment, and first() throws if none matches.
     */
    private fun page(story: StoryDetailActivity, news: News): StoryDetailFragment =
            story.supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().first()
                    .childFragmentManager.fragments.filterIsInstance<StoryDetailFragment>().first { it.currentNewsId == news.id }

    private fun stopPanel(story: StoryDetailActivity, news: News): View =
            page(story, news).requireView().findViewById(R.id.stop_paywall_container)

    /**
     * Subscribes on the io scheduler and takes only the first emission. It waits until the
     * callback sets news, then disposes, so the news!! that follows runs only after a value
     * arrived.
     */
    private fun section(id: String, name: String): List<News> {
        var news: List<News>? = null
        val disposable = get<NewsService>().getSection(id, name, null).subscribeOn(Schedulers.io()).firstElement().subscribe { news = it.news }
        assertTrue(waitFor { news != null })
        disposable.dispose()
        return news!!
    }
}
