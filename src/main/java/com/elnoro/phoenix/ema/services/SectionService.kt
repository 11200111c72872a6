/*
 * Supplies the server configuration from the local database, calling the API only when the local
 * query completes empty, and derives from it the section list, home section, timezone, links, ads,
 * analytics and feature-flag streams. Every API fetch goes through cacheServerConfig, which saves
 * each response so that later reads come from local storage. Most getters build a new chain on
 * each access and apply a selector from this package. The omniture stream also writes the Adobe
 * Mobile SDK config file as a side effect.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.Option
import arrow.core.toOption

import com.adobe.mobile.Config
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider as Schedulers
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsInfo
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.toRegularSection
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.omniture.model.OmnitureModel
import com.elnoro.phoenix.ema.util.json.JsonUtil

import io.reactivex.Flowable
import io.reactivex.Maybe

import kotlin.Pair

import org.koin.core.KoinComponent
import org.koin.core.inject

class SectionService : ConfigService, KoinComponent {
    /**
     * Koin resolves the repositories lazily on first use, so a missing definition fails at that
     * access and not at construction.
     */
    private val serverConfigApiRepository: IServerConfigApiRepository by inject()
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery by inject()
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand by inject()

    private fun getServerConfigFromLocal(): Flowable<ServerConfigResponse> =
            serverConfigDatabaseRepositoryQuery.serverConfig

    /**
     * Falls back to the API only when the local query completes without emitting; a local error is
     * passed on and not replaced.
     */
    override val serverConfig: Flowable<ServerConfigResponse>
        get() = getServerConfigFromLocal().switchIfEmpty(cacheServerConfig())

    private fun cacheServerConfig(): Flowable<ServerConfigResponse> {
        // Each response is saved before it goes downstream, so a save that throws becomes an error
        // on this stream.
        return serverConfigApiRepository.serverConfig
                .doOnNext { data -> serverConfigDatabaseRepositoryCommand.save(data) }
    }

    /**
     * Emits the multisection name, or "Home" when sectionsInfo or multisection is missing; cache()
     * replays only to subscribers of the Flowable returned by this one access.
     */
    override val configVersion: Flowable<String>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(cacheServerConfig())
                .observeOn(Schedulers.computation())
                .map { it.sectionsInfo?.multisection?.name ?: "Home" }.cache()

    /**
     * This stream has no API fallback, so when nothing is stored it completes without emitting.
     */
    override val featureFlags: Flowable<Pair<String, Boolean>>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(PrintEditionSelector.instance)
                .cache()

    override val omniture: Flowable<Omniture>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMapMaybe {
                    // Runs on the computation scheduler and rewrites the SDK config file for every
                    // emitted config, even one with no omniture block.
                    saveAnalyticsConfig(it)
                    // A null result makes fromCallable complete empty, so a config without
                    // omniture emits nothing here.
                    Maybe.fromCallable<Omniture> { it.analytics?.omniture }
                }
                .cache()

    /**
     * With fromCacheFirst the local and API streams are merged, so up to two lists may emit;
     * otherwise the API is tried first and any error falls back to the local copy, or is passed on
     * when there is none.
     */
    override fun findSections(fromCacheFirst: Boolean): Flowable<Option<List<Section>>> {
        val observable = if (fromCacheFirst) Flowable.merge(getServerConfigFromLocal(), cacheServerConfig())
        else cacheServerConfig().onErrorResumeNext { error: Throwable -> getServerConfigFromLocal().switchIfEmpty(Flowable.error(error)) }
        // The home section comes first, then each regular section, then the More Options entry
        // when it is enabled; for example, three sections with More Options enabled give five
        // items. distinct() drops a list equal to any earlier emission, such as matching local and
        // API copies.
        return observable.map {
            val home = buildHomeSection(it, parseSections(it))
            val moreOptionsSection = buildMoreOptionsSections(it.sectionsInfo, it.dataSource)
            listOf(home)
                    .plus(parseSections(it))
                    .plus(moreOptionsSection)
                    .toOption()
        }.distinct()
    }

    /**
     * Blocks the calling thread until the local config, or the API when none is stored, emits its
     * first value.
     */
    override val marketTimezone: Option<MarketTimezone>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(cacheServerConfig())
                .observeOn(Schedulers.computation())
                .map(MarketTimezoneSelector.instance)
                .cache()
                .blockingFirst()

    override val links: Flowable<Option<Links>>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(LinksSelector.instance)
                .cache()

    /**
     * Reads only the local copy and delivers the result on the UI scheduler, while the query and
     * the selector run on io.
     */
    override val moreOptionsItems: Flowable<Option<List<MoreOptionsItem>>>
        get() = getServerConfigFromLocal()
                .map(MoreOptionsSelector.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.ui())

    override val moreOptionsSection: Flowable<Option<MoreOptionsSection>>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(cacheServerConfig())
                .observeOn(Schedulers.computation())
                .map(MoreOptionsSectionSelector.instance)
                .cache()

    /**
     * buildHomeSection always returns a HomeSection, so the cast holds; with no observeOn, the
     * mapping stays on the thread that emits.
     */
    override val homeSection: Flowable<HomeSection>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(cacheServerConfig())
                .map { serverConfig ->
                    buildHomeSection(serverConfig, parseSections(serverConfig)) as HomeSection
                }

    /**
     * A config whose ads is null makes fromCallable complete empty, so it is skipped and null is
     * never emitted.
     */
    override val ads: Flowable<Ads>
        get() = getServerConfigFromLocal()
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(cacheServerConfig())
                .observeOn(Schedulers.computation())
                .flatMapMaybe { Maybe.fromCallable<Ads> { AdsSelector.instance.apply(it) } }
                .cache()

    // Writes the Adobe Mobile SDK configuration file built from the server config.
    private fun saveAnalyticsConfig(serverConfigResponse: ServerConfigResponse) {
        // Each missing omniture field falls back to a fixed default; a missing marketTimeZone
        // gives an empty abbreviation and an offset of 300.
        val jsonObject = OmnitureModel().apply {
            marketingCloud.org = serverConfigResponse.analytics?.omniture?.cloudOrgId ?: "YOUR_ORG_ID@AdobeOrg"
            audienceManager.server = serverConfigResponse.analytics?.omniture?.audienceManagerServer ?: "audience.example"
            acquisition.appid = serverConfigResponse.analytics?.omniture?.appid ?: ""
            // Changes the SDK's debug logging at once, during this build, and turns it on when
            // debugLogging is absent.
            Config.setDebugLogging(serverConfigResponse.analytics?.omniture?.debugLogging ?: true)
            analytics.rsids = serverConfigResponse.analytics?.omniture?.rsids ?: ""
            analytics.server = serverConfigResponse.analytics?.omniture?.server ?: "analytics.example"
            analytics.ssl = serverConfigResponse.analytics?.omniture?.sslEnabled ?: false
            analytics.timezone = serverConfigResponse.marketTimeZone?.abbreviation ?: ""
            analytics.timezoneOffset = serverConfigResponse.marketTimeZone?.offset ?: 300
        }
        val jsonString = JsonUtil.moshi().adapter(OmnitureModel::class.java).toJson(jsonObject)
        val fileName = "ADBMobileConfig.json"
        // MODE_PRIVATE replaces any existing file, and use closes the stream even when write
        // throws; such an exception reaches omniture subscribers as an error.
        val fos = PhoenixApplication.instance.openFileOutput(fileName, Context.MODE_PRIVATE)
        fos.use {
            it.write(jsonString.toByteArray())
        }
    }

    /**
     * A missing sectionsInfo or sections yields an empty list, which leaves findSections with only
     * the home section and the optional More Options entry.
     */
    private fun parseSections(response: ServerConfigResponse): List<Section> =
            response.sectionsInfo?.sections?.map { buildRegularSection(it) }
                    ?: emptyList()

    private fun buildMoreOptionsSections(sectionsInfo: SectionsInfo?, dataSource: DataSource): List<Section> {
        val moreOptionsSection = sectionsInfo?.moreOptionsSection
        // An enabled flag that is null counts as disabled.
        return if (moreOptionsSection?.enabled != true) emptyList()
        else listOf(buildMoreOptionsSection(moreOptionsSection, dataSource))
    }

    private fun buildMoreOptionsSection(section: MoreOptionsSection, dataSource: DataSource): Section {
        // Uses the fixed id "More Options" with the section's own name and the config's
        // dataSource.
        return RegularSection("More Options", section.name, dataSource)
    }

    private fun buildRegularSection(section: SectionsItem): Section =
            RegularSection(section.sectionId, section.name, section.dataSource)
                    .apply {
                        this.url = section.url ?: ""
                        this.contentType = section.contentType ?: ""
                        this.type = section.type ?: ""
                        // The first sub-section is a copy of the section itself with the same url,
                        // contentType and type, followed by the nested items converted with the
                        // parent's dataSource. A section with two nested items gets three
                        // sub-sections, and one whose nested list is null gets one.
                        subSections = listOf(copy().also { it.url = url; it.contentType = contentType; it.type = type })
                                .plus(section.sections?.map { it.toRegularSection(
                                        section.dataSource
                                )} ?: emptyList())
                    }

    private fun buildHomeSection(response: ServerConfigResponse, regularSections: List<Section>): Section {
        val multisection = response.sectionsInfo?.multisection
        // The home section always has id "0"; without a multisection, every shown count and
        // topStorySectionId stay null, and apiList holds the regular sections already parsed.
        return HomeSection("0", multisection?.name ?: "Home", response.dataSource).apply {
            sectionsShown = multisection?.sectionsShown
            storiesShown = multisection?.storiesShown
            topStoriesShown = multisection?.topStoriesShown
            topStorySectionId = multisection?.topStorySectionId
            apiList = regularSections
        }
    }
}
