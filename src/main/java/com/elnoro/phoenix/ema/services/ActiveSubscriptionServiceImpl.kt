/*
 * Answers whether the app user has an active subscription, and refreshes the Google Play
 * subscription list. A signed-in user with login platforms counts as subscribed while validUntil,
 * read in the pattern yyyy-MM-dd'T'HH:mm:ss, lies in the future. Otherwise, and when nobody is
 * signed in, the answer is the stored key-app-subscriber flag, which is false if never written.
 * refreshSubscription hands the fetched subscriptions to SubscriptionSaver and returns the
 * subscription so the caller can dispose it.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse

import com.crashlytics.android.Crashlytics
import com.gen.rxbilling.exception.BillingException
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.PreferenceHelper
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.TAG

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import com.gen.rxbilling.client.RxBilling

class ActiveSubscriptionServiceImpl(private val userService: LoginService, private val rxBilling: RxBilling) : ActiveSubscriptionService {
    override fun refreshSubscription(context: Context): Disposable {
        return rxBilling.getSubscriptions().subscribe(SubscriptionSaver(context)) {
            // Unavailable billing is only sent as a log entry; every other billing error goes to
            // Crashlytics.
            if (it is BillingException.BillingUnavailableException) LogEntriesService.logAccountNotFound(this.TAG,
                    "Can't validate appsubscriber variable through rxbilling")
            else Crashlytics.logException(it)
        }
    }


    override fun checkSubscription(context: Context) = userService.currentUser.flatMap {
        when (it) {
            is Some -> it.t.resolveSubscription(context)
            is None -> context.readStoredSubscription()
        }
    }

    private fun Context.readStoredSubscription() =
        Flowable.just(PreferenceHelper.forContext(this, "preference-app-subscriber").sharedPreferences.getBoolean("key-app-subscriber", false))

    private fun User.resolveSubscription(context: Context): Flowable<Boolean> {
        val loginPlatForms = loginPlatforms
        return when (loginPlatForms) {
            is Some -> checkValid()
            is None -> context.readStoredSubscription()
        }
    }

    private fun User.checkValid() = Flowable.just(TimeUtils.isDateInTheFuture(validUntil.getOrElse { "" }, "yyyy-MM-dd'T'HH:mm:ss"))
}
