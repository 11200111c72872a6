package com.elnoro.phoenix.ema.utils.functional.extensions

import arrow.core.Try
import io.reactivex.Flowable

/**
 * Success passes its Flowable through; failure goes to orElse.
 */
object TryExtensions {
    /**
     * The Flowable a Try holds, or the one made from its failure.
     */
    fun <T> unwrap(value: Try<Flowable<T>>, orElse: (Throwable) -> Flowable<T>): Flowable<T> =
            value.fold(orElse, { it })
}
