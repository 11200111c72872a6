/*
 * Fetches the server config from a full URL, which @Url uses in place of any base URL.
 */
package com.elnoro.phoenix.ema.services.api.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Url

interface ServerConfigApi {
    @GET
    fun getServerConfig(@Url url: String): Flowable<ServerConfigResponse>
}
