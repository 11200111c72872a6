package com.elnoro.phoenix.ema.viewmodel.launch

import arrow.core.Some
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig

/**
 * What the launch screen is asked to do next.
 */
abstract class ViewState

/**
 * Onboarding opens; isError tells that the sections could not be loaded.
 */
data class OnboardingState(val isError: Boolean) : ViewState()

/**
 * The server config could not be loaded; isLaunchError tells a failed launch from a later failure.
 */
data class ServerConfigErrorState(val isLaunchError: Boolean) : ViewState()

/**
 * Carries no data; one shared instance.
 */
object FinishState : ViewState()

/**
 * Used when the server config has no subscription settings.
 */
fun defaultSubscriptionConfig() = SubscriptionConfig(active = Some(defaultActive()))

/**
 * Wrapped in Some by defaultSubscriptionConfig, so active is present but false rather than
 * missing.
 */
fun defaultActive() = false
