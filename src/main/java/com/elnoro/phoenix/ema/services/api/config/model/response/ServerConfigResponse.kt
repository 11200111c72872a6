/*
 * Declares the server config model tree. ServerConfigResponse has nullable sections for ads, about
 * links, market time zone, sections, more options, print edition, analytics, subscriptions and
 * push. Nearly every field defaults to null, so a missing key leaves it null rather than false or
 * empty. PrintEdition.url and MoreOptionsSection.name default to empty strings instead. Within
 * this file only the ad classes are Serializable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import java.io.Serializable

/**
 * The server config, as the config server serves it and the app caches it.
 */
data class ServerConfigResponse(
        val ads: Ads? = null,
        val about: About? = null,
        val marketTimeZone: MarketTimezone? = null,
        val sectionsInfo: SectionsInfo? = null,
        val moreOptions: List<MoreOptionsItem>? = null,
        val printEdition: PrintEdition? = null,
        val analytics: Analytics? = null,
        val subscriptions: Subscriptions? = null,
        val push: Push? = null
) {
    /**
     * NETWORK when fetched from the server, LOCAL when read from the cache.
     */
    @Transient
    var dataSource: DataSource = DataSource.NETWORK
}

data class About(val links: Links? = null)

data class Links(val copyright: String? = null, val privacyPolicy: String? = null, val termsOfService: String? = null)

/**
 * A null enabled or legacyFallback means the key was missing, which is distinct from false.
 */
data class PrintEdition(val enabled: Boolean? = null, val url: String = "", val legacyFallback: Boolean? = null)

data class Analytics(val omniture: Omniture? = null)

/**
 * Ads, Admob and AdUnit implement Serializable, unlike their siblings here.
 */
data class Ads(val enabled: Boolean? = null, val admob: Admob? = null) : Serializable

data class Admob(val tablet: AdUnit? = null, val phone: AdUnit? = null) : Serializable

data class AdUnit(val adUnitId: String? = null) : Serializable

data class Omniture(
        val bizUnit: String? = null,
        val publication: String? = null,
        val cloudOrgId: String? = null,
        val audienceManagerServer: String? = null,
        val appid: String? = null,
        val rsids: String? = null,
        val server: String? = null,
        val debugLogging: Boolean? = null,
        val sslEnabled: Boolean? = null
)

data class MarketTimezone(val abbreviation: String? = null, val offset: Int? = null)

data class MoreOptionsItem(val name: String? = null, val url: String? = null)

data class MoreOptionsSection(val enabled: Boolean? = null, val name: String = "", val isFirst: Boolean? = null)
