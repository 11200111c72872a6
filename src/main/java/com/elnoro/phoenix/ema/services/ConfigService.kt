package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.e_2

/**
 * Reads values from the server configuration; most values are delivered asynchronously.
 */
interface ConfigService {

    /**
     * With cached true, previously fetched sections may be reused; empty Option when no sections
     * are available.
     */
    fun findSections(cached: Boolean = true): e_2<Option<List<Section>>>

    val serverConfig: e_2<ServerConfigResponse>

    val homeSection: e_2<HomeSection>

    /**
     * Read synchronously, unlike the other values; empty when the configuration names no timezone.
     */
    val marketTimezone: Option<MarketTimezone>
    
    val configVersion: e_2<String>

    val ads: e_2<Ads>

    val links: e_2<Option<Links>>

    val omniture: e_2<Omniture>

    val moreOptionsSection: e_2<Option<MoreOptionsSection>>

    val moreOptionsItems: e_2<Option<List<MoreOptionsItem>>>

    /**
     * Each emitted Pair carries a flag name and whether it is enabled.
     */
    val featureFlags: e_2<Pair<String, Boolean>>
}
