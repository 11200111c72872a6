/*
 * Consumer that saves subscriber status to preferences from a list of store purchases. It writes
 * true when the list holds any purchase and false when the list is empty.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.util.common.PreferenceHelper

import io.reactivex.functions.Consumer

internal class SubscriptionSaver(private val context: Context) : Consumer<List<Purchase>> {
    override fun accept(subscriptions: List<Purchase>) {
        // Only emptiness matters, since no purchase's state or product is checked here.
        val isSubscriber = subscriptions.isNotEmpty()
        PreferenceHelper.forContext(context, "preference-app-subscriber").putValue("key-app-subscriber", isSubscriber)
        // Without an active subscription the stored direct-conversion state is reset
        if (!isSubscriber) PreferenceHelper.forContext(context, "preference-app-direct-conversion").putValue("key-app-direct-conversion", -1)
    }
}
