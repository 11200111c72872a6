package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * The stop panel that blocks a story.
 */
sealed class StopPaywallType {
    /**
     * The metered paywall: the free story count is used up.
     */
    object MeteredStop : StopPaywallType()

    /**
     * The reader must create an account; actionResId names the action of the panel.
     */
    data class CreateAccountStop(val actionResId: String) : StopPaywallType()

    /**
     * The story is for subscribers only.
     */
    object SubscriberOnlyStop : StopPaywallType()
}
