package com.elnoro.phoenix.ema.services.api

import arrow.core.Try
import io.reactivex.Flowable
import retrofit2.Retrofit

/**
 * The client is built at subscription, and a build failure arrives as a failed Try rather than
 * onError.
 */
object RetrofitUtils {
    /**
     * The Retrofit instance for a base URL, or the failure to build it.
     */
    fun getRetrofit(url: String): Flowable<Try<Retrofit>> = Flowable.fromCallable { RetrofitBuilder.retrofitClient(url) }
}
