/*
 * Outcome of a paywall check: access flag, plus an optional stop-panel type and meter count.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType

data class PaywallResponse(val allowAccess: Boolean,
                           val stopPanelType: Option<StopPaywallType>,
                           val meterCounts: Option<Int>)
