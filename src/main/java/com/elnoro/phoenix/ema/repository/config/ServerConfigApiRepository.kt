/*
 * Builds a Retrofit client for the host of the chosen config URL, then requests the whole config
 * URL through ServerConfigApi. If the client cannot be built, the stream ends with that error and
 * no request is sent.
 */
package com.elnoro.phoenix.ema.repository.config

import android.content.Context
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.config.ServerConfigApi
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.kansascity.redzone.R
import io.reactivex.Flowable

/**
 * Fetches the server config from the config URL the app is set to, or its QA twin in the QA
 * environment.
 */
class ServerConfigApiRepository(private val context: Context) : IServerConfigApiRepository {

    override fun getServerConfig(): Flowable<ServerConfigResponse> {
        val url = context.getString(if (AndroidCommons.isQaEnvironment(context)) R.string.server_config_url_qa
                else R.string.server_config_url)
        return RetrofitUtils.getRetrofit(url.substring(0, url.indexOf('/', url.indexOf("//") + 2) + 1))
                .flatMap { retrofit ->
                    retrofit.fold({ Flowable.error<ServerConfigResponse>(it) },
                            { it.create(ServerConfigApi::class.java).getServerConfig(url) })
                }
    }
}
