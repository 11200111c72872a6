package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section

/**
 * What the home screen is asked to do next.
 */
sealed class HomeViewEvent

/**
 * No sections are known: the app goes back through the launch screen.
 */
object LaunchEvent : HomeViewEvent()

/**
 * The print edition needs a signed-in subscriber.
 */
object SignInEvent : HomeViewEvent()

object SettingsEvent : HomeViewEvent()

/**
 * A minute has passed: relative timestamps are redrawn.
 */
object TimestampEvent : HomeViewEvent()

object MaskTapEvent : HomeViewEvent()

data class UrlEvent(val url: String) : HomeViewEvent()

/**
 * Data-class events compare by value, so two LoadingEvent(true) are equal; each object event is a
 * single instance.
 */
data class LoadingEvent(val show: Boolean) : HomeViewEvent()

data class SectionSelectedEvent(val name: String) : HomeViewEvent()

/**
 * Intent does not override equals, so ShareEvents compare by the Intent's identity.
 */
data class ShareEvent(val intent: Intent) : HomeViewEvent()

data class DeeplinkEvent(val story: Option<News>) : HomeViewEvent()

data class HomeViewDataLoaded(
        val sectionList: List<Section>,
        val position: Int,
        val paywallUrl: String,
        val fitToWidth: Boolean
) : HomeViewEvent()
