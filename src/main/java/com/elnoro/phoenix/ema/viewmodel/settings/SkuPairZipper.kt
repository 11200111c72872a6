package com.elnoro.phoenix.ema.viewmodel.settings

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.functions.BiFunction

/**
 * Pairs each item of t1 with the first t2 item whose sku equals its sku; first throws
 * NoSuchElementException when none matches, and the caller turns that into an empty list.
 */
internal object SkuPairZipper : BiFunction<List<Purchase>, List<SkuDetails>, List<Pair<Purchase, SkuDetails>>> {
    override fun apply(
        t1: List<Purchase>,
        t2: List<SkuDetails>
    ): List<Pair<Purchase, SkuDetails>> = t1.map { detail ->
        detail to t2
            .first { it.sku == detail.sku }
    }
}
