/*
 * Takes the More Options section out of a server config as an Option, where a null sectionsInfo
 * and a null moreOptionsSection both give None. The shared instance keeps no state, so many
 * streams can reuse it.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption

import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

internal class MoreOptionsSectionSelector : Function<ServerConfigResponse, Option<MoreOptionsSection>> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Option<MoreOptionsSection> =
            serverConfigResponse.sectionsInfo?.moreOptionsSection.toOption()

    companion object {
        val instance = MoreOptionsSectionSelector()
    }
}
