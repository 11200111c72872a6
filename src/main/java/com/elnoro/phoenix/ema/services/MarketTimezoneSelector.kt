/*
 * Wraps the config's marketTimeZone in an Option, which is None when the field is null, for use as
 * an RxJava map function; the companion instance is shared because the selector holds no state.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption

import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

internal class MarketTimezoneSelector : Function<ServerConfigResponse, Option<MarketTimezone>> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Option<MarketTimezone> =
            serverConfigResponse.marketTimeZone.toOption()

    companion object {
        val instance = MarketTimezoneSelector()
    }
}
