package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.gen.rxbilling.client.RxBilling
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.accessTag
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.mpp.MppLocation
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

/**
 * The paywall over the subscription server's metering: a subscriber reads freely; anyone else's
 * story view is counted by the server, which allows it or sends the reader to the paywall or the
 * registration wall.
 */
class PaywallServiceImpl(
        private val mppService: MppService,
        private val loginService: LoginService,
        private val activeSubscriptionService: ActiveSubscriptionService,
        private val rxBilling: RxBilling
) : PaywallService {

    /**
     * A subscriber is never metered, so no view is counted for them. Everyone else is metered once
     * per call, and each call sends one metering request.
     */
    override fun getPaywallResponse(context: Context, newsItem: News): Single<PaywallResponse> =
            isSubscriber(context).flatMap { subscriber ->
                if (subscriber) {
                    // No metering call was made, so there are no meter counts to report.
                    Single.just(PaywallResponse(allowAccess = true, stopPanelType = None, meterCounts = None))
                } else {
                    // The meter counts come back whether or not the server allows access.
                    meter(newsItem).map { toPaywallResponse(context, newsItem, it) }
                }
            }

    /**
     * Asked again when a stop panel comes back into view (after sign-in, account creation or a
     * purchase): a subscriber passes every panel, a signed-in reader passes the registration wall,
     * and every other panel stays.
     */
    override fun checkStopPanel(context: Context, stopPaywallType: StopPaywallType): Flowable<Option<StopPaywallType>> =
            isSubscriber(context).flatMap { subscriber ->
                when {
                    // A subscriber passes every panel, including the registration wall.
                    subscriber -> Single.just<Option<StopPaywallType>>(None)
                    // The registration wall is lifted as soon as any user is signed in. This reads
                    // only the current user, with no new metering.
                    stopPaywallType is StopPaywallType.CreateAccountStop -> currentUser().map { user ->
                        if (user.isDefined()) None else Some(stopPaywallType)
                    }
                    else -> Single.just<Option<StopPaywallType>>(Some(stopPaywallType))
                }
            }.toFlowable()

    /**
     * A signed-out reader is metered with a null email and a null session token. A signed-in user
     * without an email sends a null email. Only the first metering result is used, and an empty
     * stream fails with NoSuchElementException.
     */
    private fun meter(news: News): Single<MeteringResult> =
            currentUser().flatMap { user ->
                mppService.doMetering(
                        user.flatMap { it.email }.orNull(),
                        user.map { it.sessionToken }.orNull(),
                        news.url,
                        listOf(accessTag(news))
                ).firstOrError()
            }

    private fun toPaywallResponse(context: Context, news: News, result: MeteringResult): PaywallResponse {
        val meterCounts = result.meterCounts.flatMap { it.accessMeter }
        if (result.allowAccess) {
            return PaywallResponse(allowAccess = true, stopPanelType = None, meterCounts = meterCounts)
        }
        // Order matters. A subscriber-only story gets its own panel even when the server points to
        // the registration wall. Any location other than Regwall, or no location at all, gives the
        // metered panel.
        val stopPanel: StopPaywallType = when {
            news.isSubscriberOnly -> StopPaywallType.SubscriberOnlyStop
            result.location == Some(MppLocation.Regwall) ->
                StopPaywallType.CreateAccountStop(context.getString(R.string.create_account_stop_panel_action))
            else -> StopPaywallType.MeteredStop
        }
        return PaywallResponse(allowAccess = false, stopPanelType = Some(stopPanel), meterCounts = meterCounts)
    }

    /**
     * A subscriber by the account or the stored store state, or by a subscription the store holds
     * for this device right now (as the ad-free check counts it).
     */
    private fun isSubscriber(context: Context): Single<Boolean> =
            Single.zip(
                    activeSubscriptionService.checkSubscription(context).first(false),
                    rxBilling.getSubscriptions().map { it.isNotEmpty() }.onErrorReturnItem(false),
                    BiFunction<Boolean, Boolean, Boolean> { account, store -> account || store })

    /**
     * An empty login stream counts as signed out. Only the first value is read.
     */
    private fun currentUser(): Single<Option<User>> =
            loginService.currentUser.first(None)
}
