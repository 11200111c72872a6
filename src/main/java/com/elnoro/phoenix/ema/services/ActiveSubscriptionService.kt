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
import com.elnoro.phoenix.ema.util.common.getTag

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import h.b.a.a.b

class ActiveSubscriptionService(private val userService: LoginService, private val rxBilling: b) : ActiveSubscriptionService2 {
    override fun refreshSubscription(context: Context): Disposable {
        return rxBilling.d().subscribe(SubscriptionSaver(context)) {
            if (it is BillingException.BillingUnavailableException) LogEntriesService.instance.logAccountNotFound(this.getTag(),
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
        Flowable.just(PreferenceHelper.getPreferences(this, "preference-app-subscriber").sharedPreferences.getBoolean("key-app-subscriber", false))

    private fun User.resolveSubscription(context: Context): Flowable<Boolean> {
        val loginPlatForms = loginPlatforms
        return when (loginPlatForms) {
            is Some -> checkValid()
            is None -> context.readStoredSubscription()
        }
    }

    private fun User.checkValid() = Flowable.just(TimeUtils.isNotExpired(validUntil.getOrElse { "" }, "yyyy-MM-dd'T'HH:mm:ss"))
}
