/*
 * Shares one lazily built Moshi instance across the app.
 */
package com.elnoro.phoenix.ema.util.json

import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequestAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtil {
    /**
     * The adapter is added before the reflective factory, so Moshi consults it first.
     */
    private val moshi: Moshi by lazy {
        Moshi.Builder()
                .add(MeteringRequestAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
    }

    fun moshi(): Moshi = moshi
}
