/*
 * Declares the app's server configuration as it is read: sections, home section, server response,
 * version, ads, links, Omniture settings, the more-options menu and feature flags. Most values are
 * RxJava Flowables. Option marks values that may be absent.
 */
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
import io.reactivex.Flowable

interface ConfigService {

    /**
     * The cached flag defaults to true, so plain callers take the cached variant.
     */
    fun findSections(cached: Boolean = true): Flowable<Option<List<Section>>>

    val serverConfig: Flowable<ServerConfigResponse>

    val homeSection: Flowable<HomeSection>

    /**
     * This is the only member read directly rather than as a stream, so it reflects the value at
     * the moment of access.
     */
    val marketTimezone: Option<MarketTimezone>
    
    val configVersion: Flowable<String>

    val ads: Flowable<Ads>

    val links: Flowable<Option<Links>>

    val omniture: Flowable<Omniture>

    val moreOptionsSection: Flowable<Option<MoreOptionsSection>>

    val moreOptionsItems: Flowable<Option<List<MoreOptionsItem>>>

    val featureFlags: Flowable<Pair<String, Boolean>>
}
