/*
 * Gets a paywall decision for a news item as a single emission. checkStopPanel turns a stop-panel
 * type into a stream of optional stop-panel types.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType
import io.reactivex.Flowable
import io.reactivex.Single

interface PaywallService {

    fun getPaywallResponse(context: Context, newsItem: News): Single<PaywallResponse>

    fun checkStopPanel(context: Context, stopPaywallType: StopPaywallType): Flowable<Option<StopPaywallType>>
}
