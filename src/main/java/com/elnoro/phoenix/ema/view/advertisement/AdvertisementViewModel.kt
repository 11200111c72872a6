/*
 * Turns URLs tapped in the ad WebView into events posted on the events LiveData for
 * AdvertisementFragment to act on. onUrlClicked picks the kind of event from the URL text. Video
 * taps first fetch the story by href through newsService, and those subscriptions are held in
 * disposables until onCleared disposes them.
 */
package com.elnoro.phoenix.ema.view.advertisement

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.TAG
import io.reactivex.disposables.CompositeDisposable

class AdvertisementViewModel (application: Application, private val newsService: NewsService, @Suppress("UNUSED_PARAMETER") omnitureService: OmnitureService): AndroidViewModel(application) {
    /**
     * postValue lets events be posted from any thread. If several values are posted before the
     * main thread runs, observers see only the last one.
     */
    val events = MutableLiveData<AdvertisementEvent>()
    private var disposables = CompositeDisposable()

    fun onUrlClicked(url: String, currentNews: News, ads: Ads) {
        if (url.contains("-videoIngest", true)) {
            loadVideo(currentNews, url, ads)
        } else if (url.contains("picture", true)) {
            emitPictureEvent(currentNews, url)
        } else if (url.contains("http", true)) {
            emitHttpEvent(currentNews, url)
        } else if (url.startsWith("tel", true)) {
            emitPhoneEvent(url)
        } else if (url.startsWith("mailto")) {
            emitMailEvent(url)
        }
    }

    private fun emitHttpEvent(news: News,url: String) {
        // The tagged link is the one that gets opened, while the raw url is kept for ad-click
        // tracking.
        val externalLink = OmniturePageNames.appendVisitorId(url)
        events.postValue(
            UrlHttpText(
                externalLink,
                news,
                url
            )
        )
    }

    private fun emitMailEvent(url: String) {
        events.postValue(
            UrlMailText(url)
        )
    }

    private fun emitPictureEvent(news: News,url: String) {
        // groupValues[0] is the whole match, so "picture123" yields the id "123". The click is
        // ignored unless exactly one inline item has that id.
        val finalKey = Regex("picture([0-9]+)").find(url)?.groupValues?.get(index = 0)
        val item = news.inlineItems?.singleOrNull { it.id == finalKey?.substringAfter("picture") } ?: return
        events.postValue(
            UrlPicture(
                item,
                news
            )
        )
    }

    private fun emitPhoneEvent(url: String) {
        events.postValue(
            UrlTelText(url)
        )
    }


    private fun loadVideo(news: News, url: String, ads: Ads) {
        val inlineItemId: String = url.substringBefore("-videoIngest").substringAfter("localhost/")
        val inlineItem = news.inlineItems?.singleOrNull { it.id == inlineItemId }

        // On success, the first result supplies the video fields, with empty strings for missing
        // ones. On error, only a log entry is written and no event is posted.
        disposables.add(
            newsService.getNewsByHref(inlineItem?.href ?: "").subscribe(
                { result ->  events.postValue(
                    VideoEvent(
                        videoUrl = result.firstOrNull()?.sources?.firstOrNull()?.uri,
                        photographer = result.firstOrNull()?.photographer?:"",
                        title = result.firstOrNull()?.title ?: "",
                        brightcoveId = result.firstOrNull()?.brightcoveId ?: "",
                        ads = ads,
                        news = news,
                        video = result
                    )
                ) },
                { _ -> LogEntriesService.logError(TAG, "Empty Data Found.", "Inline video sources was empty or null")}
            )
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
