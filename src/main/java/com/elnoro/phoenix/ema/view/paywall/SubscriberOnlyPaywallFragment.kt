package com.elnoro.phoenix.ema.view.paywall

import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload

/**
 * The paywall of a story for subscribers only, whatever the meter says.
 */
class SubscriberOnlyPaywallFragment : PaywallStopFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_subscriber_only_paywall

    override val panelName: String
        get() = "Subscriber Only Paywall: Stop"

    companion object {
        fun newInstance(payload: NewsAnalyticsPayload?): SubscriberOnlyPaywallFragment =
                SubscriberOnlyPaywallFragment().withPayload(payload)
    }
}
