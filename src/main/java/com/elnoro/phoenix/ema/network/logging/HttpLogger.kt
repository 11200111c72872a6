package com.elnoro.phoenix.ema.network.logging

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the HTTP log lines to the device log.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // Logged at debug level under the tag HttpLogger. How much arrives depends on the
        // interceptor's level.
        Log.d("HttpLogger", message)
    }
}
