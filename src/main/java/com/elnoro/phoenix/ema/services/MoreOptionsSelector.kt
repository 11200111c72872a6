/*
 * Exposes the config's moreOptions list as an Option for RxJava map, through a single stateless
 * instance that callers share.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

/**
 * Returns None when moreOptions is absent.
 */
internal class MoreOptionsSelector : Function<ServerConfigResponse, Option<List<MoreOptionsItem>>> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Option<List<MoreOptionsItem>> =
            Option.fromNullable(serverConfigResponse.moreOptions)

    companion object {
        val instance = MoreOptionsSelector()
    }
}
