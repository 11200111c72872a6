package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TAG
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Drives the story-detail activity: loads a story requested by id, hands over the ads
 * configuration once the content is shown, refreshes the story timestamps while the screen is in
 * front, and tracks the share that returns to the section.
 */
class StoryDetailActivityViewModel(
    private val configService: ConfigService,
    private val omnitureService: OmnitureService,
    private val newsService: NewsService,
    application: Application
) : BaseViewModel(application) {

    private val states = MutableLiveData<StoryDetailEvent>()
    private val disposables = CompositeDisposable()
    private var timestampRefresh: Disposable? = null
    /**
     * resume does nothing until start has run, so no refresh begins before the observers are in
     * place.
     */
    private var started = false

    fun storyStates(): LiveData<StoryDetailEvent> = states

    /**
     * Starts the periodic timestamp refresh; the activity calls it once its observers are in place.
     */
    fun start() {
        started = true
        startTimestampRefresh()
    }

    /**
     * Stops the timestamp refresh while the activity is in the background.
     */
    fun pause() {
        // Nulled so the next startTimestampRefresh starts a new interval.
        timestampRefresh?.dispose()
        timestampRefresh = null
    }

    /**
     * Back in front: the timestamps are refreshed at once and then every minute again.
     */
    fun resume() {
        if (started) {
            // Refreshes at once, since the interval first ticks one minute after it starts.
            states.value = EmptyState
            startTimestampRefresh()
        }
    }

    /**
     * The stories are on screen: the ads configuration is loaded for the adhesion and interstitial
     * ads.
     */
    fun showContent() {
        disposables.add(
            configService.ads
                .take(1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                    { states.value = AdsLoadedState(it) },
                    {
                        LogEntriesService.logError(TAG, "Empty Data Found.", "No ads configuration available: ${it.message}")
                        // On failure null is sent, so the activity still gets an AdsLoadedState.
                        states.value = AdsLoadedState(null)
                    }
                )
        )
    }

    /**
     * Loads one story by id (a story opened from a link, a notification or the series list). A
     * missing id or a failed load leaves the screen and returns to the app start.
     */
    fun loadStoryById(newsId: String?, sectionTitle: String?, fromSeriesList: Boolean) {
        // A null or blank id leaves the screen without a request.
        if (newsId.isNullOrBlank()) {
            states.value = ExitState
            return
        }
        disposables.add(
            newsService.getNewsById(newsId, sectionTitle ?: "")
                .take(1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                    { news ->
                        if (fromSeriesList) {
                            // Falls back to the requested id when the story has none.
                            omnitureService.enqueuePending(news.id ?: newsId, "", "Series Navigation List")
                        }
                        states.value = StoriesLoadedState(news)
                    },
                    {
                        LogEntriesService.logError(TAG, "Failed to Load Story.", "Story $newsId: ${it.message}")
                        states.value = ExitState
                    }
                )
        )
    }

    /**
     * Tracks the share of a story, picked from the share chooser, before the share target opens.
     */
    fun trackBackToSection(
        pageName: String,
        storyTitle: String,
        level: OmnitureService.PageLevel,
        packageName: String,
        events: HashMap<String, String>
    ) {
        omnitureService.trackAction(
            pageName,
            storyTitle,
            level,
            "appshare",
            AndroidCommons.getShareLabel(packageName),
            events
        )
    }

    private fun startTimestampRefresh() {
        // Keeps one interval; start and resume both call this.
        if (timestampRefresh == null) {
            // First tick after one minute, then every minute; errors are ignored.
            timestampRefresh = Flowable.interval(1, 1, TimeUnit.MINUTES, SchedulerProvider.computation())
                .observeOn(SchedulerProvider.ui())
                .subscribe({ states.value = EmptyState }, {})
        }
    }

    override fun onCleared() {
        timestampRefresh?.dispose()
        disposables.dispose()
        super.onCleared()
    }
}
