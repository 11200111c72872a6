/*
 * Sets the shared stop panel to the metered paywall layout and its analytics name, and builds it
 * with the story payload through withPayload.
 */
package com.elnoro.phoenix.ema.view.paywall

import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload

/**
 * The metered paywall: the reader's free stories are used up.
 */
class StopPaywallFragment : PaywallStopFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_stop_paywall

    override val panelName: String
        get() = "Paywall: Stop"

    companion object {
        fun newInstance(payload: NewsAnalyticsPayload?): StopPaywallFragment = StopPaywallFragment().withPayload(payload)
    }
}
