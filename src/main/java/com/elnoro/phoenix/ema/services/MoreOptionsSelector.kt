package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

/**
 * Returns None when moreOptions is absent; each element is cast to MoreOptionsItem.
 */
internal class MoreOptionsSelector : Function<ServerConfigResponse, Option<List<MoreOptionsItem>>> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Option<List<MoreOptionsItem>> =
            Option.fromNullable(serverConfigResponse.moreOptions?.map { it as MoreOptionsItem })

    companion object {
        val instance = MoreOptionsSelector()
    }
}
