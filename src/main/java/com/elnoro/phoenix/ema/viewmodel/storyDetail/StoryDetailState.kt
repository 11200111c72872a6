package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * States of the story-detail screen shared by the activity, the pager and each story fragment
 * (SharedStoryDetailViewModel.state). Not sealed: each observer handles only the states meant for
 * it and ignores the rest.
 */
abstract class StoryDetailState

/**
 * Events of the story-detail activity (StoryDetailActivityViewModel.storyStates).
 */
sealed class StoryDetailEvent : StoryDetailState()

/**
 * A story loaded by id, to be shown on its own.
 */
data class StoriesLoadedState(val news: News) : StoryDetailEvent()

/**
 * The ads configuration for the adhesion and interstitial ads; null when none is served.
 */
data class AdsLoadedState(val ads: Ads?) : StoryDetailEvent()

/**
 * The story cannot be shown; the app goes back to its start.
 */
object ExitState : StoryDetailEvent()

/**
 * Result of a paywall check for one story: visible is true when access is denied and the stop
 * panel (stopPanelType) is to be shown.
 */
data class AdVisibilityEvent(
    val visible: Boolean,
    val newsId: String,
    val appAccessTags: String,
    val stopPanelType: Option<StopPaywallType>
) : StoryDetailState() {
    /**
     * True means access is denied and the stop panel is shown.
     */
    fun shouldShow(): Boolean = visible
}

/**
 * Access was granted: the stop panel goes away and, when refreshNewsDetails is set, the story
 * content is requested again.
 */
data class AdsUnavailableState(val refreshNewsDetails: Boolean) : StoryDetailState()

/**
 * A different stop panel must be shown for the story.
 */
data class SignInRequiredState(val stopPanelType: StopPaywallType) : StoryDetailState()

/**
 * The Facebook comment count of the story at url.
 */
data class FacebookCommentsState(val url: String, val commentCount: Int) : StoryDetailState()

/**
 * The pager moves on to the next story.
 */
object NextStoryState : StoryDetailState()

/**
 * The timestamps of the shown stories are refreshed.
 */
object ShowEmptyState : StoryDetailState()

/**
 * The story content is shown.
 */
object ContentState : StoryDetailState()
