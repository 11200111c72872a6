package com.elnoro.phoenix.ema.viewmodel.settings

import com.android.billingclient.api.f_2
import com.android.billingclient.api.h_2
import io.reactivex.functions.BiFunction

/**
 * Pairs each item of t1 with the first t2 item whose c() equals its g(); first throws
 * NoSuchElementException when none matches, and the caller turns that into an empty list.
 */
internal object SkuPairZipper : BiFunction<List<f_2>, List<h_2>, List<Pair<f_2, h_2>>> {
    override fun apply(
        t1: List<f_2>,
        t2: List<h_2>
    ): List<Pair<f_2, h_2>> = t1.map { detail ->
        detail to t2
            .first { it.c() == detail.g() }
    }
}
