package com.elnoro.phoenix.ema.viewmodel.onboarding

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

/**
 * Which onboarding screen is shown: the welcome screen, or the "some changes" screen for markets
 * whose subscription offer is active.
 */
enum class OnboardingType {
    NONE,
    WELCOME,
    NEW_CHANGES
}

/**
 * A data class, so copy() can change one flag and keep the others.
 */
data class OnboardingFlags(
        val isPrimaryClicked: Boolean,
        val isSecondaryClicked: Boolean,
        val isMainActivity: Boolean
)

/**
 * The two trackers wrap the same service in distinct types, so the compiler rejects swapping them
 * in OnboardingState.
 */
class OmnitureTracker(val omnitureService: OmnitureService)

class SubscriptionTracker(val omnitureService: OmnitureService)

class NeolaneTracker(val value: String)

/**
 * The onboarding screen's state. title holds the market name.
 */
data class OnboardingState(
        val type: OnboardingType,
        val title: String,
        val flags: OnboardingFlags,
        val omnitureTracker: OmnitureTracker,
        val subscriptionTracker: SubscriptionTracker,
        val neolaneTracker: NeolaneTracker,
        val hasError: Boolean = false,
        val isDialogShown: Boolean = false,
        val isLoading: Boolean = false,
        val isPaywallShown: Boolean = false,
        val isPaywallReady: Boolean = false,
        val showSignInPrompt: Boolean = false,
        val isStartClicked: Boolean = false,
        val isActionTaken: Boolean = false,
        val isSigningIn: Boolean = false
) {
    /**
     * The market (provider) name shown in the "some changes" text.
     */
    val provider: String
        get() = title
}
