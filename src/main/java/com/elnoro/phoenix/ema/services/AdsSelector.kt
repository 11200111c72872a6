/*
 * Returns the ads block of a server config response, or null when it is absent, through one shared
 * stateless instance used as an RxJava mapping function.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

internal class AdsSelector : Function<ServerConfigResponse, Ads?> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Ads? =
            serverConfigResponse.ads

    companion object {
        val instance = AdsSelector()
    }
}
