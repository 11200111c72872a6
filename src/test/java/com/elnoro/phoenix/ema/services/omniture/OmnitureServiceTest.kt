package com.elnoro.phoenix.ema.services.omniture

import android.content.Intent
import android.provider.Settings
import com.adobe.mobile.Analytics
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A story opened from the section front is tracked through the real Adobe Mobile library. */
@RunWith(RobolectricTestRunner::class)
class OmnitureServiceTest : AppTest(), KoinComponent {

    @Test
    fun aStoryViewReachesAdobesQueue() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "analytics-reader")
        var news: List<News>? = null
        // Loaded off the main thread, so waitFor can keep the main looper running meanwhile.
        get<NewsService>().getSection("sports", "Sports", null).subscribeOn(Schedulers.io()).firstElement().subscribe { news = it.news }
        assertTrue(waitFor { news != null })
        // A static list the activity reads, so it must be set before the activity is built.
        StoryDetailActivity.stories = news!!

        // Index 1 opens the second story of the list.
        Robolectric.buildActivity(StoryDetailActivity::class.java, Intent(app, StoryDetailActivity::class.java)
                .putExtra("section_title_key", "Sports").putExtra("news_index_key", 1)).setup()

        // The page view is tracked as the "story" state with the config written from the served one.
        assertTrue(waitFor { Analytics.getQueueSize() > 0 })
        // A tracked event's subscription does not stay behind in the service.
        val disposables = OmnitureService::class.java.getDeclaredField("disposables").apply { isAccessible = true }
        // Reflection on the private field disposables: renaming it breaks this check.
        assertTrue(waitFor { (disposables.get(get<OmnitureService>()) as CompositeDisposable).size() == 0 })
    }
}
