/*
 * Runs a video player screen: it works out what to play, publishes UI states through LiveData, and
 * turns player and ad events into one analytics snapshot. A screen calls bindPlayerEvents first,
 * then playAsset to get a VideoItem, then playVideo to load the stream. playAsset emits the item
 * at once for a News, or after an Rx lookup by href for a lead item. playVideo resolves a
 * Brightcove ID through the catalog or wraps a plain MP4 URI, and publishVideo then posts
 * EnterFullScreen. Listeners on the shared EventEmitter update videoState, and sendVideoAnalytics
 * reports it, guarded by analyticsSent so that each snapshot goes out once.
 */
package com.elnoro.phoenix.ema.video

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Either
import arrow.core.Option
import com.apptentive.android.sdk.Apptentive
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Video
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.BrightcoveAccount
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.BrightCoveUtils
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import io.reactivex.disposables.CompositeDisposable

/**
 * The constructor values describe the video before the player knows anything about it. The
 * Brightcove, URI and ad paths below fill a field from player data only when that field is still
 * empty.
 */
class VideoPlayerViewModel(
        private val newsService: NewsService,
        private val videographer: String,
        private val videoTitle: String,
        private val videoId: String,
        private val storyId: String,
        private val eventEmitter: EventEmitter,
        private val omnitureService: OmnitureService,
        application: Application) : BaseViewModel(application) {

    /**
     * Backing store for getLiveViewState. Code that must win against a pending post uses value,
     * and listeners and async callbacks use postValue.
     */
    private val viewState: MutableLiveData<VideoUiState> = MutableLiveData()
    /**
     * Holds the lead-item lookups so that onCleared can cancel any lookup still in flight.
     */
    private val disposables = CompositeDisposable()
    /**
     * One mutable snapshot shared by every event listener. It is never reset, so ad counters and
     * flags build up over the life of the view model.
     */
    private var videoState: VideoState = VideoState()
    /**
     * True once the current snapshot has been sent. Progress and adBreakStarted events clear it so
     * the next trigger sends again.
     */
    private var analyticsSent: Boolean = false
    /**
     * Set by didSetVideo and cleared by completed. publishVideo passes its negation to
     * EnterFullScreen.
     */
    private var videoLoaded: Boolean = false

    /**
     * Call this before playVideo. It copies the constructor values in unconditionally, so calling
     * it later would overwrite the ID and name that playback had filled in.
     */
    fun bindPlayerEvents() {
        videoState.videographer = videographer
        videoState.videoName = videoTitle
        videoState.videoId = videoId
        videoState.storyId = storyId

        eventEmitter.on("progress") {
            // The player reports milliseconds, and integer division truncates them to whole
            // seconds. For example, 120000 becomes 120 and 45000 becomes 45.
            val duration = it.properties["duration"].toString().toInt() / 1000
            val currentTime = it.properties["playheadPosition"].toString().toInt() / 1000
            // Continuing the example: 45 / 120 = 0.375, which gives 37 and lands in the "2:25%"
            // bucket below. If both values are 0, the NaN result becomes 0 and the segment is
            // "1:Start".
            val percentage = ((currentTime.toDouble() / duration.toDouble()) * 100).toInt()

            videoState.videoSegment =
            when (percentage) {
                in 25..49 -> "2:25%"
                in 50..74 -> "3:50%"
                in 75..100 -> "4:75%"
                in 0..24 -> "1:Start"
                else -> throw IllegalStateException("wrong video segment value")
            }

            // Any new progress makes the snapshot unsent, so the next completed event or
            // trackVideoView call reports the updated segment and time.
            analyticsSent = false
            videoState.videoSegViewed = true
            videoState.viewedTimeInSeconds = currentTime
        }

        eventEmitter.on("didSetVideo") {
            // Set at once (the player reports on the main thread): a posted value would be
            // replaced by the ad request the IMA plugin posts when playback starts.
            viewState.value = HideProgress
            videoLoaded = true
        }

        eventEmitter.on("activityPaused") {
            // Posted rather than set, so the screen leaves full screen on the next main-thread
            // pass after the activity pauses.
            viewState.postValue(ExitFullScreen)
        }

        eventEmitter.on("completed") {
            // A flag rather than a counter: any number of completions leaves it at 1.
            videoState.videoCompleted = 1
            videoState.videoSegment = "5:End"
            videoLoaded = false
            // This skips the send if trackVideoView already reported and no progress arrived
            // since.
            if (!analyticsSent) {
                sendVideoAnalytics(videoState)
                analyticsSent = true
            }
        }
    }

    /**
     * Sets analyticsSent, so repeated calls with no progress in between send the snapshot once.
     */
    fun trackVideoView() {
        if (!analyticsSent) {
            sendVideoAnalytics(videoState)
            analyticsSent = true
        }
    }

    /**
     * Right carries a ready News, and Left carries a lead item that still has to be fetched. In
     * both cases the result reaches the UI only through viewState.
     */
    fun playAsset(asset: Either<LeadItem, News>, ads: Ads?) {
        when (asset) {
            is Either.Right -> publishNewsVideo(asset.b, ads)
            is Either.Left -> {
                val leadItem = asset.a
                // A null lead item or a null href becomes an empty href, which is still passed to
                // the lookup.
                val href = leadItem?.href ?: ""
                loadLeadVideo(href, ads)
            }
        }
        // Runs on both branches right after dispatch, without waiting for the asynchronous lead
        // lookup.
        Apptentive.engage(getApplication(), "play_video")
    }

    private fun publishNewsVideo(news: News, ads: Ads?) {
        // Only the first source URI is used. If there are no sources, the item carries an empty
        // Option.
        val sources = news.sources?.firstOrNull()?.uri
        val videoItem = VideoItem(
                news.brightcoveId,
                Option.fromNullable(sources),
                ads,
                news.photographer ?: "",
                "",
                "",
                news.publication,
                news.id ?: "")
        // Set synchronously, so this must run on the main thread.
        viewState.value = videoItem
    }

    private fun loadLeadVideo(videoHref: String, ads: Ads?) {
        // On success the first result is mapped into a VideoItem. Any error logs and emits Close,
        // which ends the screen instead of leaving it waiting.
        val disposable = newsService.getNewsByHref(videoHref)
                .map{ createVideoItem(it, ads) }
                .subscribe({
                    viewState.value = it
                }, {
                    LogEntriesService.logError(TAG, "Empty Data Found.", "Error getting the video sources")
                    viewState.value = Close
                })
        disposables.add(disposable)
    }

    /**
     * An empty list gives a VideoItem with every field blank. A missing source becomes an Option
     * holding an empty string, not an empty Option as in publishNewsVideo.
     */
    private fun createVideoItem(list: List<NewsAPI>, ads: Ads?): VideoItem {
        val videoItem = list.firstOrNull()
        val source = videoItem?.sources?.firstOrNull()?.uri

        return VideoItem(
                videoItem?.brightcoveId ?: "",
                Option.fromNullable(source ?: ""),
                ads,
                videoItem?.photographer ?: "",
                videoItem?.title ?: "",
                videoItem?.brightcoveId ?: "",
                videoItem?.publication ?: "",
                videoItem?.id ?: "")
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending lookups so that their callbacks cannot set viewState after the view
        // model is gone.
        disposables.dispose()
    }

    fun getLiveViewState(): LiveData<VideoUiState> = viewState

    /**
     * Listeners are attached only when ads exist and enabled is exactly true; a null enabled
     * counts as off. A null ads config is logged, and enabled being false does nothing.
     */
    fun registerAdListeners(ads: Ads?, adRequestId: String?) {
        if (ads != null) {
            if (ads.enabled == true) {
                eventEmitter.on("adsRequestForVideo") {
                    // Each ad request raises the impression count, posts an AdRequest with the
                    // device-specific tag, and records a view_ad engagement.
                    videoState.adImpressionCount++
                    viewState.postValue(AdRequest(it, adRequestId, buildAdUrl(ads)))
                    Apptentive.engage(getApplication(), "view_ad")
                }

                eventEmitter.on("adPaused") {
                    videoState.adSelectionCount++
                }

                eventEmitter.on("adCompleted") {
                    videoState.adCompletedCount = 1
                }

                eventEmitter.on("adBreakStarted") {
                    // An ad break makes the snapshot unsent, so the ad counters that change during
                    // the break get reported.
                    analyticsSent = false
                }

                eventEmitter.on("didFailToPlayAd") {
                    LogEntriesService.logError(TAG, "Failed to Play Video.", "Error playing pre-roll ad")
                    // Like adCompletedCount, this is a 0/1 flag, not a count.
                    videoState.adFailedCount = 1
                }
                // Posted once, after all listeners are attached, so the UI knows ads are in play.
                viewState.postValue(AdsRequestedState)
            }
        } else {
            LogEntriesService.logError(TAG, "Empty Data Found.", "No ads configuration available")
        }
    }

    fun playVideo(brightcoveId: String?, videoUri: String?, publication: String) {
        when {
            !brightcoveId.isNullOrBlank() -> loadBrightcoveVideo(brightcoveId, publication)
            !videoUri.isNullOrBlank() -> playVideoUri(videoUri)
            else -> {
                LogEntriesService.logError(TAG, "Failed to Play Video.", "No video source available")
                viewState.postValue(Close)
            }
        }
    }

    private fun playVideoUri(videoUri: String) {
        // Falls back to the URI as the video ID only when the constructor gave none.
        if (videoState.videoId.isEmpty())
            videoState.videoId = videoUri
        val video = Video.createVideo(videoUri, DeliveryType.MP4)
        publishVideo(video)
    }

    /**
     * Obtains a Brightcove video object based on the Video ID provided.
     *
     * @param videoID the Brightcove video ID
     * @param publication publication used to pick the Brightcove account
     */
    private fun loadBrightcoveVideo(videoID: String, publication: String) {
        val phoenixApp = getApplication<PhoenixApplication>()

        // A blank publication uses the app's default policy and account resources. Otherwise the
        // account comes from the publication.
        val brightcoveAccount = if (publication.isBlank())
            BrightcoveAccount(getApplication<PhoenixApplication>().getString(R.string.brightcove_policy), getApplication<PhoenixApplication>().getString(R.string.brightcove_account))
        else
            BrightCoveUtils.determineAccount(publication)

        // If no account was found for the publication, each ID falls back separately to the same
        // resource defaults.
        val accountId = brightcoveAccount?.accountId ?: phoenixApp.getString(R.string.brightcove_account)
        val policyId = brightcoveAccount?.policyId ?: phoenixApp.getString(R.string.brightcove_policy)

        // Create new catalog
        val catalog = Catalog(eventEmitter, accountId, policyId)
        // The result arrives in the listener callback. Its ID fills videoState only if no ID was
        // given earlier.
        catalog.findVideoByID(videoID, object : VideoListener() {
            override fun onVideo(video: Video) {
                if (videoState.videoId.isEmpty())
                    videoState.videoId = video.id
                publishVideo(video)
            }
        })
    }

    /**
     * Both the URI path and the catalog path end here. This fills in any missing name and
     * videographer, then asks the UI to play.
     */
    private fun publishVideo(video: Video) {
        video.name?.let {
            if (videoState.videoName.isEmpty())
                videoState.videoName = it
        }
        val customFields = video.properties["customFields"]?.toString()
        // Takes the text between "credit=" and the next comma. For example, "{credit=Staff,
        // type=clip}" gives "Staff".
        if(videoState.videographer.isEmpty() && customFields?.contains("credit=") == true) {
            videoState.videographer = customFields.substringAfter("credit=")
                    .substringBefore(",")
        }
        // The first argument is true until didSetVideo has fired, and again after completed resets
        // videoLoaded.
        viewState.postValue(EnterFullScreen(!videoLoaded, video))
    }

    /**
     * Builds the VAST ad tag URL for the ad unit of the current device type.
     */
    private fun buildAdUrl(ads: Ads): String {
        // Tablets use the tablet ad unit and all other devices use the phone unit. Both are read
        // through nullable config.
        val requestedId = when {
            isTablet() -> ads.admob?.tablet?.adUnitId
            else -> ads.admob?.phone?.adUnitId
        }
        return "https://pubads.g.doubleclick.net/gampad/ads?env=vp&gdfp_req=1&unviewed_position_start=1&output=vast&iu=" + requestedId + "&sz=400x300&url=[referrer_url]&correlator=[timestamp]&ad_rule=0"
    }

    class VideoState(
            var videoName: String = "",
            var videoId: String = "",
            var videoSegViewed: Boolean = false,
            var videoSegment: String = "",
            var viewedTimeInSeconds: Int = 0,
            var videoCompleted: Int = 0,
            var adImpressionCount: Int = 0,
            var adCompletedCount: Int = 0,
            var adFailedCount: Int = 0,
            var adSelectionCount: Int = 0,
            var videographer: String = "",
            var storyId: String = "") {

        /**
         * Compares all twelve fields, so two snapshots are equal only when every counter and text
         * field matches.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else {
                if (other is VideoState) {
                    return this.videoName == other.videoName &&
                            this.videoId == other.videoId &&
                            this.videoSegViewed == other.videoSegViewed &&
                            this.videoSegment == other.videoSegment &&
                            this.viewedTimeInSeconds == other.viewedTimeInSeconds &&
                            this.videoCompleted == other.videoCompleted &&
                            this.adImpressionCount == other.adImpressionCount &&
                            this.adCompletedCount == other.adCompletedCount &&
                            this.adFailedCount == other.adFailedCount &&
                            this.adSelectionCount == other.adSelectionCount &&
                            this.videographer == other.videographer &&
                            this.storyId == other.storyId
                } else {
                    return false
                }
            }
        }

        /**
         * Combines the same twelve fields with the usual multiply-by-31 step, so states that are
         * equal also hash equal.
         */
        override fun hashCode(): Int {
            var result = videoName.hashCode()
            result = 31 * result + videoId.hashCode()
            result = 31 * result + (if (videoSegViewed) 1 else 0)
            result = 31 * result + videoSegment.hashCode()
            result = 31 * result + viewedTimeInSeconds
            result = 31 * result + videoCompleted
            result = 31 * result + adImpressionCount
            result = 31 * result + adCompletedCount
            result = 31 * result + adFailedCount
            result = 31 * result + adSelectionCount
            result = 31 * result + videographer.hashCode()
            result = 31 * result + storyId.hashCode()
            return result
        }

        override fun toString(): String {
            return ("VideoState(videoName=" + videoName + ", videoId=" + videoId
                    + ", videoSegView=" + videoSegViewed + ", videoSegment=" + videoSegment
                    + ", viewedTimeInSeconds=" + viewedTimeInSeconds + ", videoCompleted=" + videoCompleted
                    + ", adImpressionCount=" + adImpressionCount + ", adCompletedCount=" + adCompletedCount
                    + ", adFailedCount=" + adFailedCount + ", adSelectionCount=" + adSelectionCount
                    + ", videographer=" + videographer + ", storyId=" + storyId + ")")
        }
    }

    /**
     * Sends the snapshot as it is now. It reads the current story's date and title, and the
     * section of the fragment that is showing.
     */
    private fun sendVideoAnalytics(videoState: VideoState) {

        // The page publication date and title come from the story pager.
        val pagePubDate = StoryDetailViewPagerFragment.currentNewsPubDate

        val pageTitle = StoryDetailViewPagerFragment.currentNewsTitle

        with(videoState) {
            // Each field is stringified into a custom variable. A missing publication date becomes
            // an empty string.
            val videoData = hashMapOf<String, String>(
                    "appvidtitle" to videoName,
                    "appvidid" to videoId,
                    "appvidsegview" to videoSegViewed.toString(),
                    "appvidsegment" to videoSegment,
                    "appvidsource" to "MI",
                    "appvidplayback" to viewedTimeInSeconds.toString(),
                    "appvidcomplete" to videoCompleted.toString(),
                    "appadimpressioncount" to adImpressionCount.toString(),
                    "appadcompletioncount" to adCompletedCount.toString(),
                    "appadfailedtoloadcount" to adFailedCount.toString(),
                    "appadselectioncount" to adSelectionCount.toString(),
                    "appvideographer" to videographer,
                    "apppubdate" to (pagePubDate ?: ""),
                    "appstoryid" to storyId)

            // With no current fragment, the section name becomes empty before it is normalized.
            val fragment = (HomeActivity.currentFragment as BaseSectionFragment?)
            val sectionState = fragment?.getState()
            val sectionName = sectionState?.name()

            omnitureService.trackAction(
                    OmniturePageNames.normalizeSectionName(sectionName ?: ""),
                    pageTitle ?: "",
                    OmnitureService.PageLevel.Video,
                    "appvideoview",
                    "Video View",
                    videoData)
        }
    }
}
