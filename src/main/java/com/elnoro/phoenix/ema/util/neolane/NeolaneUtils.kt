package com.elnoro.phoenix.ema.util.neolane

import android.content.Context
import com.adobe.mobile.Analytics
import com.elnoro.phoenix.ema.domain.push.config.NeolaneConfig
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import io.reactivex.Completable
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Campaign (Neolane) push: registers the device's push token with the marketing host and
 * reports push openings.
 */
object NeolaneUtils {

    /**
     * Unset until setConfig. Tokens registered before then are dropped, not queued.
     */
    private var config: NeolaneConfig? = null

    /**
     * One client, created on first registration.
     */
    private val client by lazy { OkHttpClient() }

    fun setConfig(neolaneConfig: NeolaneConfig) {
        config = neolaneConfig
    }

    /**
     * Sends the token to the marketing host of the config set before; without a config nothing is sent.
     */
    fun registerToken(token: String, context: Context) {
        // The config is read once, so a later setConfig does not change this request.
        val current = config ?: return
        val body = FormBody.Builder()
                .add("integrationKey", current.integrationKey)
                .add("deviceToken", token)
                .add("userKey", AndroidCommons.getAndroidId(context))
                .build()
        // Runs on the IO scheduler. Failures are only logged, and the response is closed to free
        // the connection.
        Completable.fromAction {
            // Trailing slashes are trimmed, so "host/" and "host" both give "host/register".
            client.newCall(Request.Builder().url(current.marketingHost.trimEnd('/') + "/register").post(body).build())
                    .execute().close()
        }
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ }, { LogEntriesService.logError("NeolaneUtils", "Push token registration.", it.toString()) })
    }

    /**
     * Reports that the user opened a push; the pair holds the message id and the delivery id.
     */
    fun trackNotificationOpening(pushIdentifiers: Pair<String, String>) {
        Analytics.trackAction("Push Notification Opened",
                mapOf<String, Any>("_mId" to pushIdentifiers.first, "_dId" to pushIdentifiers.second))
    }
}
