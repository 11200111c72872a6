/*
 * Takes the links of the config's about block as an Option, which is None when about or its links
 * is null; one shared stateless instance serves every caller.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption

import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

internal class LinksSelector : Function<ServerConfigResponse, Option<Links>> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Option<Links> =
            serverConfigResponse.about?.links.toOption()

    companion object {
        val instance = LinksSelector()
    }
}
