package com.elnoro.phoenix.ema.services

import android.content.Context
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/**
 * Whether the user is a subscriber, through the store's purchases or the signed-in account.
 */
interface ActiveSubscriptionService {

    /**
     * Stores whether the store holds an active subscription purchase.
     */
    fun refreshSubscription(context: Context): Disposable

    /**
     * Unlike refreshSubscription, returns the answer as a stream instead of storing it.
     */
    fun checkSubscription(context: Context): Flowable<Boolean>
}
