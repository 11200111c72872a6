/*
 * Plays a story's video, or a lead item, in a Brightcove player, with ads served through Google
 * IMA. onCreate reads the story, ads and lead extras from the intent and starts the view model.
 * The view model is built from further intent strings and the player's event emitter. The activity
 * then reacts to each UI state the view model posts: entering or leaving full screen, requesting
 * ads, setting up IMA, hiding the progress bar, loading a video, or closing. An ad request answers
 * a player event with an IMA request that uses imaComponent, so the AdsRequestedState has to
 * arrive before an AdRequest for the ads to get a player.
 */
package com.elnoro.phoenix.ema.view.sections.video.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.appcompat.BrightcovePlayerActivity
import com.brightcove.player.event.Event
import com.brightcove.player.view.BaseVideoView
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.R as AppR
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.video.AdRequest
import com.elnoro.phoenix.ema.video.AdsRequestedState
import com.elnoro.phoenix.ema.video.Close
import com.elnoro.phoenix.ema.video.EnterFullScreen
import com.elnoro.phoenix.ema.video.ExitFullScreen
import com.elnoro.phoenix.ema.video.HideProgress
import com.elnoro.phoenix.ema.video.VideoItem
import com.elnoro.phoenix.ema.video.VideoPlayerViewModel
import com.elnoro.phoenix.ema.video.VideoUiState
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoPlayerActivity : BrightcovePlayerActivity() {
    /**
     * The parameter block runs lazily, on the first use of videoViewModel in onCreate, which comes
     * after setContentView, so findViewById can find the player view. A missing string extra
     * becomes an empty string.
     */
    private val videoViewModel by viewModel<VideoPlayerViewModel>(parameters = {
        parametersOf(
            intent.getStringExtra("videographer") ?: "",
            intent.getStringExtra("lead_title") ?: "",
            intent.getStringExtra("lead_id") ?: "",
            intent.getStringExtra("app-story-key") ?: "",
            findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView).eventEmitter
        )
    })
    private var news: News? = null
    private var ads: Ads? = null
    private var lead: LeadItem? = null

    private var imaComponent: GoogleIMAComponent? = null

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so the screen slides down, matching the
        // slide-up set in onCreate.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down)
    }

    /**
     * The view is tracked before the back press closes the screen. Closing through the Close state
     * does not track it.
     */
    override fun onBackPressed() {
        videoViewModel.trackVideoView()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // Stores the laid-out player in the field inherited from BrightcovePlayerActivity.
        brightcoveVideoView = findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)

        overridePendingTransition(R.anim.brightcove_slide_up, R.anim.no_change)

        // Each extra is cast as nullable, so a missing story gives null, and the check below then
        // closes the activity.
        news = intent.getSerializableExtra("news") as News?
        ads = intent.getSerializableExtra("ads") as Ads?
        lead = intent.getSerializableExtra("asset") as LeadItem?

        videoViewModel.getLiveViewState().observe(this) { videoViewState ->
            handleViewState(videoViewState)
        }

        // Reads the ads extra again instead of using the field; both hold the same value.
        videoViewModel.registerAdListeners(
            intent.getSerializableExtra("ads") as Ads?,
            intent.getStringExtra("section_title_key")
        )
        videoViewModel.bindPlayerEvents()

        // Either.cond gives Right(news) when there is no lead and Left(lead) otherwise. For
        // example, a story plus a lead gives Some(Left(lead)), while a missing story gives None
        // even if a lead was passed.
        val asset = news.toOption()
            .map { newsArgument ->
                Either.cond(lead == null, { newsArgument }, { lead as LeadItem })
            }

        when (asset) {
            is None -> finish()
            is Some -> asset.t.also { videoViewModel.playAsset(it, ads) }
        }
    }

    private fun handleViewState(videoViewState: VideoUiState?) {
        when (videoViewState) {
            is EnterFullScreen -> enterFullScreen(videoViewState)
            is AdRequest -> handleAdRequest(videoViewState)
            // Builds the IMA component that requestAds reads; until then imaComponent is null.
            AdsRequestedState -> initIma()
            HideProgress -> hideProgressBar()
            ExitFullScreen -> exitFullScreen()
            is VideoItem -> openVideo(videoViewState)
            Close -> finish()
            // A null state throws and ends the activity with a crash.
            null -> throw IllegalStateException("videoViewData must not be null")
        }
    }

    private fun hideProgressBar() {
        val brightcoveVideoProgressBar = findViewById<ProgressBar>(AppR.id.brightcoveVideoProgressBar)
        brightcoveVideoProgressBar.visibility = View.GONE
    }

    private fun handleAdRequest(videoViewState: AdRequest) = requestAds(
        videoViewState.event,
        videoViewState.section,
        videoViewState.adTagUrl
    )

    private fun initIma() {
        imaComponent =
                findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)!!.let {
                    GoogleIMAComponent(
                        it,
                        findViewById<BaseVideoView>(AppR.id.brightcoveVideoView)!!.eventEmitter,
                        true
                    )
                }
    }

    /**
     * An absent source is passed on as an empty string.
     */
    private fun openVideo(videoViewState: VideoItem) = videoViewModel.playVideo(
        videoViewState.videoId,
        videoViewState.source.getOrElse { "" },
        videoViewState.publication
    )

    /**
     * Tells the player to leave full screen, then pauses playback.
     */
    private fun exitFullScreen() {
        findViewById<BaseVideoView>(AppR.id.brightcoveVideoView)!!
            .eventEmitter.emit("exitFullScreen")
        findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)!!
            .pause()
    }

    private fun enterFullScreen(videoViewState: EnterFullScreen) {
        findViewById<BaseVideoView>(AppR.id.brightcoveVideoView)!!
            .eventEmitter.emit("enterFullScreen")
        // The video carried by the state is added to the player before seeking and starting, so
        // playback begins from the chosen position.
        findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)!!
            .add(videoViewState.video)
        // When seekToStart is false, playback starts from the player's current position.
        if (videoViewState.seekToStart) {
            findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)!!
                .seekTo(0)
        }
        findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)!!
            .start()
    }

    /**
     * Builds an IMA ad display container that uses the IMA component's ad player and the player
     * view as its container, then an ads request with the given tag URL and a fixed "pl" value of
     * "story".
     */
    private fun requestAds(event: Event, sectionTitle: String?, adTagUrl: String) {
        val sdkFactory = ImaSdkFactory.getInstance()
        val adDisplayContainer = sdkFactory.createAdDisplayContainer()
        // Stays null when initIma has not run yet.
        adDisplayContainer.player = imaComponent?.videoAdPlayer
        adDisplayContainer.adContainer =
                findViewById<BrightcoveExoPlayerVideoView>(AppR.id.brightcoveVideoView)
        val adsRequest = sdkFactory.createAdsRequest()
        adsRequest.adTagUrl = adTagUrl
        adsRequest.adDisplayContainer = adDisplayContainer
        adsRequest.setExtraParameter("pl", "story")
        // The sect and channel parameters are only added when a section title is present.
        sectionTitle?.let {
            adsRequest.setExtraParameter("sect", it)

            // channel carries the same value as sect
            adsRequest.setExtraParameter("channel", it)
        }
        // The request goes back to the player as a one-element list under "adsRequests", in the
        // response to the triggering event.
        event.properties["adsRequests"] = arrayListOf(adsRequest)
        findViewById<BaseVideoView>(AppR.id.brightcoveVideoView)!!.eventEmitter.respond(event)
    }

    companion object {
        /**
         * The videographer, title and id come from the lead item when one is given, else from the
         * story; the section names the ad request.
         */
        fun createIntent(news: News, ads: Ads?, lead: LeadItem?) =
            Intent(PhoenixApplication.instance, VideoPlayerActivity::class.java).apply {
                // The ads and lead may be null; they are stored as null, and getSerializableExtra
                // in onCreate then returns null.
                putExtra("ads", ads)
                putExtra("news", news)
                putExtra("asset", lead)
                // Each lead field falls back to the story's field when it is null. For example, a
                // lead with a null title sends the story's title, or an empty string if that is
                // null too.
                putExtra("videographer", lead?.photographer ?: news.photographer.orEmpty())
                putExtra("lead_title", lead?.title ?: news.title.orEmpty())
                putExtra("lead_id", lead?.id ?: news.brightcoveId.orEmpty())
                putExtra("app-story-key", news.id.orEmpty())
                // onCreate reads this key and passes it to registerAdListeners.
                putExtra("section_title_key", news.showsInSection)
            }
    }
}
