package com.elnoro.phoenix.ema.services

import android.content.Context

import com.android.billingclient.api.f_2
import com.elnoro.phoenix.ema.util.common.PreferenceHelper

import io.reactivex.functions.Consumer

internal class SubscriptionSaver(private val context: Context) : Consumer<List<f_2>> {
    override fun accept(subscriptions: List<f_2>) {
        val isSubscriber = subscriptions.isNotEmpty()
        PreferenceHelper.getPreferences(context, "preference-app-subscriber").set("key-app-subscriber", isSubscriber)
        // Without an active subscription the stored direct-conversion state is reset
        if (!isSubscriber) PreferenceHelper.getPreferences(context, "preference-app-direct-conversion").set("key-app-direct-conversion", -1)
    }
}
