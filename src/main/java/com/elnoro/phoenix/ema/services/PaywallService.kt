package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType
import io.reactivex.e_2

/**
 * Decides whether a story may be shown and which stop panel, if any, blocks it.
 */
interface PaywallService {

    fun getPaywallResponse(context: Context, newsItem: News): e_2<PaywallResponse>

    /**
     * Empty Option means no stop panel should be displayed for this type.
     */
    fun checkStopPanel(context: Context, stopPaywallType: StopPaywallType): e_2<Option<StopPaywallType>>
}
