package com.elnoro.phoenix.ema.video

import arrow.core.Option
import com.brightcove.player.event.Event
import com.brightcove.player.model.Video
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * What the video player screen shows or does next (VideoPlayerViewModel.getLiveViewState).
 */
sealed class VideoUiState

/**
 * The player has its video; the progress bar goes away.
 */
object HideProgress : VideoUiState()

/**
 * The activity went to the background: leave full screen and pause.
 */
object ExitFullScreen : VideoUiState()

/**
 * Nothing can be played; the screen closes.
 */
object Close : VideoUiState()

/**
 * Pre-roll ads are enabled: the IMA component is set up on the player.
 */
object AdsRequestedState : VideoUiState()

/**
 * The player asks for ads for its video; the IMA request goes to adTagUrl with the section.
 */
data class AdRequest(val event: Event, val section: String?, val adTagUrl: String) : VideoUiState()

/**
 * Plays video in full screen, from the start when seekToStart is set.
 */
data class EnterFullScreen(val seekToStart: Boolean, val video: Video) : VideoUiState()

/**
 * The video to open: a Brightcove id (videoId), or else the direct source URI, with the
 * publication that picks the Brightcove account.
 */
data class VideoItem(
    val videoId: String?,
    val source: Option<String>,
    val ads: Ads?,
    val videographer: String,
    val title: String,
    val leadId: String,
    val publication: String,
    val newsId: String
) : VideoUiState()
