/*
 * Loads a section's news together with the ad configuration, turns them into one flat list of view
 * items (headers, news, "more" links and ad slots), and publishes that list and loading or error
 * states through a LiveData. restoreOrInit must run first: it either republishes cached content or
 * resolves currentSection and its subsections from the bundle, which loadCurrent then relies on.
 * loadCurrent sends home sections through loadHomeSection and buildItems, and other sections
 * through loadSection and addAdItem. Each path zips the news stream with loadAds and ends in the
 * same SectionContent and LoadingState(false) pair. Selection fields are shared between those
 * loaders and the user-event methods, and every subscription is disposed in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.SparseArray

import androidx.lifecycle.MutableLiveData

import arrow.core.Option
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption

import com.google.android.gms.ads.Correlator
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.services.AdViewManager
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.PageLevel
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.isTablet

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

import java.util.concurrent.TimeUnit

class RegularSectionViewModel(
        private val newsService: NewsService,
        sectionService: ConfigService,
        private val omnitureService: OmnitureService,
        private val sectionAds: AdViewManager,
        application: Application,
) : BaseSectionViewModel<SectionViewState>(application, sectionService) {
    /**
     * Index into subSections chosen by selectSubSection. It is carried into every SectionContent
     * so the view can highlight the tab.
     */
    private var selectedSubSectionIndex = 0

    /**
     * Set from the config stream inside loadHomeSection before items are built, because
     * orderSections reads its apiList.
     */
    private var homeSection: HomeSection? = null
    /**
     * Resolved in initContent. It stays null when the bundle name is not in
     * PhoenixApplication.sections, and then loadCurrent loads nothing unless a subsection was
     * selected.
     */
    private var currentSection: Section? = null
    /**
     * Null until initContent finds a section. It is empty for non-regular sections and for regular
     * ones with one subsection or none.
     */
    private var subSections: List<Section>? = null
    /**
     * Last built content. restoreOrInit republishes it instead of re-reading the bundle.
     */
    private var sectionContent: SectionContent? = null
    private var selectedNews: News? = null
    /**
     * Position in the flat viewItems list, which counts headers, "more" items and ads, not just
     * news.
     */
    private var selectedNewsIndex = 0
    private var selectedSubSection: Section? = null
    private val screenState = ScreenState()
    private val disposables = CompositeDisposable()
    /**
     * Success paths write with setValue, which LiveData allows only on the main thread. Error
     * paths use postValue.
     */
    private val uiState: MutableLiveData<SectionViewState> = MutableLiveData()
    private val adSlotNames: SparseArray<String> = SparseArray<String>()

    /**
     * Runs after adSlotNames above is initialized. Kotlin runs property initializers and init
     * blocks in declaration order, so moving this block higher would see a null map.
     */
    init {
        initAdSlotNames()
    }

    /**
     * Re-reads configService.homeSection on each access, so every home load gets a fresh stream.
     */
    private val homeSectionStream: Flowable<HomeSection>
        get() = configService.homeSection

    private fun loadHomeSection(applicationContext: Context?, homeSection: Section) {
        uiState.value = LoadingState(true)
        // zip pairs the n-th list with the n-th ads emission. setHomeSection runs before the list
        // request so that buildItems, called in the zipper, orders sections by the newly loaded
        // home section.
        val observable = Flowable.zip(
                homeSectionStream
                        .flatMap { loadedHomeSection ->
                            setHomeSection(loadedHomeSection)
                            newsService.getHomeSectionList(loadedHomeSection) },
                        loadAds(),
                BiFunction { sectionList: List<Section>, ads: Ads -> getHomeSection() to buildItems(applicationContext, sectionList, ads) })
        // The pair holds the home section read at zip time and the built items. Its dataSource is
        // what applySections stores.
        disposables.add(observable.subscribe({ sectionData -> applySections(sectionData.second.toMutableList(), sectionData.first?.dataSource) },
                { e -> uiState.postValue(screenState.handleError(Try.Failure(e))) }))
    }

    /**
     * Marks the item at selectedNewsIndex only if it is a News. If that index lands on a header or
     * ad, nothing is marked and selectedNews keeps its previous value.
     */
    private fun applySections(sectionData: MutableList<Any>, dataSource: DataSource?) {
        (sectionData.getOrNull(selectedNewsIndex) as? News)?.let {
            it.selected = true
            selectedNews = it
        }
        sectionContent = SectionContent(currentSection, null, sectionData, dataSource, subSections, selectedSubSectionIndex,
                selectedNews, selectedNewsIndex)
        uiState.value = sectionContent
        // Content is pushed before LoadingState(false), so observers see the new list first and
        // then the end of loading.
        uiState.value = LoadingState(false)
    }

    /**
     * Does not start a load. Callers still call loadCurrent after a fresh init.
     */
    fun restoreOrInit(bundle: Bundle?) {
        sectionContent?.let { uiState.value = it } ?: initContent(bundle)
    }

    private fun initContent(savedInstanceState: Bundle?) {
        // A missing bundle or key falls back to an empty name, which is used both for the screen
        // name and for the section lookup.
        val sectionName = savedInstanceState?.getString("section_name_key") ?: ""
        screenState.updateScreenName(sectionName)

        currentSection = PhoenixApplication.sections[sectionName]

        // A single subsection is treated as none: size 1 gives emptyList, size 3 keeps all three.
        currentSection?.let { section ->
            // Initialize sub sections for a regular section
            subSections = if (section is RegularSection) section.subSections.toOption()
                    .filter { it.size > 1 }
                    .getOrElse { emptyList() }
            else emptyList()
        }
    }

    /**
     * Slot numbers 1 to 6 map to the letter codes handed to AdViewManager.loadAd in
     * requestSectionAd.
     */
    private fun initAdSlotNames() {
        adSlotNames.append(1, "b")
        adSlotNames.append(2, "c")
        adSlotNames.append(3, "e")
        adSlotNames.append(4, "f")
        adSlotNames.append(5, "g")
        adSlotNames.append(6, "h")
    }

    /**
     * Example: ordered [Top Story with 3 news, Sports with 2 news] gives [news, news, news, ad(0),
     * Sports header with first=true, news, news, More item, ad(1)]. Sections without news add
     * nothing but still use up an index. One Correlator is shared by all ad requests of a build.
     */
    private fun buildItems(applicationContext: Context?, apiList: List<Section>?, ads: Ads?): MutableList<Any> {
        val sectionData = mutableListOf<Any>()
        apiList?.let { sections ->
            val orderedSections = orderSections(sections)
            var isFirstHeader = true
            val correlator = Correlator()
            orderedSections.forEachIndexed { index, section ->
                if (section.news.isNotEmpty()) {
                    if (!isTopStory(section)) {
                        val header = StickyHeaderItem(section.name)
                        if (isFirstHeader) {
                            header.first = true
                            isFirstHeader = false
                        }
                        sectionData.add(header)
                    }
                    applyNewsTypes(section)
                    section.news.forEach { sectionData.add(it) }
                    addMoreStoriesItem(sectionData, section)
                    addAdForSection(applicationContext, ads, sectionData, index, correlator)
                }
            }
        }
        return sectionData
    }

    /**
     * "Top Story" always leads. The rest follow homeSection.apiList order, and sections absent
     * from that list are dropped. Without a home section, only "Top Story" entries remain.
     */
    private fun orderSections(apiList: List<Section>): List<Section> {
        val orderedList = mutableListOf<Section>()
        orderedList.addAll(apiList.filter { it.name.equals("Top Story") })
        homeSection?.apiList.orEmpty().forEach { section ->
            findSectionByName(apiList, section).map { orderedList.add(it) }
        }
        return orderedList.toList()
    }

    /**
     * Matches by name only. If names repeat, the first match wins.
     */
    private fun findSectionByName(apiList: List<Section>, section: Section): Option<Section> =
            Option.fromNullable(apiList.firstOrNull { it.name.equals(section.name) })

    private fun isTopStory(section: Section) = section.name.equals("Top Story")

    /**
     * Requires at least one news item, since first() throws on an empty list. buildItems only
     * calls it for non-empty sections. In Top Story, the first item with a thumbnail becomes the
     * top cell. Elsewhere, only the first item becomes an image cell, and only when it has a
     * thumbnail and is not a video cell.
     */
    private fun applyNewsTypes(section: Section) {
        if (section.name.equals("Top Story")) {
            section.news.firstOrNull { it.thumbnail.isNotBlank() }?.let {
                it.newsType = NewsType.TOP_STORY_CELL
            }
        } else {
            section.news.first().let { news ->
                if (news.newsType.name != NewsType.VIDEO_STORY_CELL.name && news.thumbnail.isNotBlank()) {
                    news.newsType = NewsType.IMAGE_STORY_CELL
                }
            }
        }
    }

    /**
     * The AdItem is added even with a null context or null ads, where enabled is null. Only the
     * network request is skipped without a context.
     */
    private fun addAdForSection(context: Context?, ads: Ads?, sectionData: MutableList<Any>, index: Int,
                                correlator: Correlator?) {
        val adItem = AdItem("ad", ads?.enabled, index, currentSection?.name.orEmpty())
        sectionData.add(adItem)
        requestSectionAd(context, ads, index, correlator)
    }

    /**
     * Top Story gets no "more" link, matching buildItems giving it no header.
     */
    private fun addMoreStoriesItem(sectionData: MutableList<Any>, section: Section) {
        if (isTopStory(section)) return
        sectionData.add(MoreSectionItem(getString(R.string.more_stories_item, section.name.orEmpty())))
    }

    /**
     * Sets selected on the item at index and clears it on every other News, so at most one stays
     * selected.
     */
    private fun updateSelection(index: Int) {
        selectedNewsIndex = index
        sectionContent?.viewItems?.let { items ->
            items.forEachIndexed { i, item -> (item as? News?)?.selected = index == i }
        }
    }

    // Retries the failed request 10 seconds after each error
    private class RetryWithDelay : Function<Flowable<Throwable>, Publisher<*>> {
        /**
         * The delay ignores the error type. Every failure resubscribes after the timer with no
         * retry limit, so errors from the source never reach the subscriber's error handler.
         */
        private class DelayAfterError : Function<Throwable, Flowable<Long>> {
            override fun apply(throwable: Throwable): Flowable<Long> {
                return Flowable.timer(10, TimeUnit.SECONDS)
            }
        }

        override fun apply(throwableObservable: Flowable<Throwable>): Flowable<*> {
            return throwableObservable.flatMap(DelayAfterError())
        }
    }

    /**
     * Appends a single trailing ad in slot 1 unless the list is empty or already ends in an ad. In
     * both of those cases only an error is logged. The item and request use the screen's
     * before-section name, the same name onCleared clears.
     */
    private fun addAdItem(context: Context?, dataList: MutableList<Any>, ads: Ads?): MutableList<Any> {
        if (dataList.isNotEmpty() && dataList.last() !is AdItem) {
            dataList.add(AdItem("ad" + currentSection?.sectionId, ads?.enabled, 1, screenState.getBeforeSectionName()))
            context?.let {
                requestAds(it, ads)
            }
        } else {
            LogEntriesService
                    .logError(TAG, "Section Data Was Empty.", "None")
        }
        return dataList
    }

    private fun requestAds(applicationContext: Context, ads: Ads?) {
        sectionAds.loadAd(
                screenState.getBeforeSectionName(),
                1,
                applicationContext,
                ads,
                isTablet()
        )
    }

    /**
     * On the home path all section ads share currentSection's name and differ only by slot index
     * i.
     */
    private fun requestSectionAd(context: Context?, ads: Ads?, i: Int,
                                 correlator: Correlator?) {
        context?.let {
            val sectionName: String = currentSection?.name.orEmpty()
            sectionAds.loadAd(sectionName, i, it, ads, isTablet(), adSlotNames, correlator)
        }
    }

    fun reload(context: Context?) = loadCurrent(context)

    fun refresh(context: Context?) {
        reload(context)
    }

    /**
     * A selected subsection takes priority over currentSection. Home sections ignore subsections.
     */
    fun loadCurrent(context: Context?) {
        val section = currentSection
        if (section is HomeSection) {
            loadHomeSection(context, section)
        } else {
            selectedSubSection?.let { loadSection(context, it) }
                    ?: section?.let { loadSection(context, it) }
        }
    }

    /**
     * Unlike loadSectionById, the news request is not retried, so a failure goes straight to the
     * error state.
     */
    fun loadSection(context: Context?, section: Section) {
        uiState.value = LoadingState(true)
        val observable = Flowable.zip(
                newsService.getSection(section.sectionId.orEmpty(), section.name.orEmpty(), section.url),
                loadAds(),
                BiFunction { sectionResponse: Section, ads: Ads ->
                    val sectionData = sectionResponse.news.toMutableList<Any>()
                    addAdItem(context, sectionData, ads)
                    sectionResponse to sectionData
                }
        )
        disposables.add(observable.subscribe({ s -> applySections(s.second, s.first.dataSource) },
                { e -> uiState.postValue(screenState.handleError(Try.Failure(e))) }))
    }

    /**
     * Same result handling as applySections, but the news request retries every 10 seconds until
     * it succeeds.
     */
    fun loadSectionById(context: Context?, sectionId: String, name: String, url: String?) {
        uiState.value = LoadingState(true)
        val observable = Flowable.zip(
                newsService.getSection(sectionId, name, url).retryWhen(RetryWithDelay()),
                loadAds(),
                BiFunction { section: Section, ads: Ads ->
                    val sectionData = section.news.toMutableList<Any>()
                    addAdItem(context, sectionData, ads)
                    section to sectionData
                }
        )
        disposables.add(observable.subscribe({ sectionData ->
            (sectionData.second.getOrNull(selectedNewsIndex) as? News)?.let {
                it.selected = true
                selectedNews = it
            }
            sectionContent = SectionContent(currentSection, null, sectionData.second,
                    sectionData.first.dataSource, subSections, selectedSubSectionIndex, selectedNews, selectedNewsIndex)
            uiState.value = sectionContent
            uiState.value = LoadingState(false)
        }, { e -> uiState.postValue(screenState.handleError(Try.Failure(e))) }))
    }

    fun selectSubSection(applicationContext: Context?, index: Int) {
        // Returns early when the tapped subsection's name equals what is shown. index must be
        // within subSections, or get throws.
        if ((selectedSubSection ?: currentSection)?.name == subSections?.get(index)?.name.toString()) return
        selectedSubSectionIndex = index
        selectedSubSection = subSections?.get(index)
        // Resets selection so the next load marks the item at position 0.
        selectedNews = null
        selectedNewsIndex = 0
        loadCurrent(applicationContext)
    }

    /**
     * selectedIndex must be a valid viewItems position, or get throws. Non-news positions update
     * the selection flags but emit no state.
     */
    fun onNewsSelected(selectedIndex: Int) {
        updateSelection(selectedIndex)
        sectionContent?.let { sectionContent ->
            val news = sectionContent.viewItems?.get(selectedIndex)
            if (news is News) {
                selectedNews = news
                uiState.value = ScrollToNews(sectionContent.viewItems ?: listOf(), currentSection?.name.orEmpty(),
                        news, selectedIndex)
            }
        }
    }

    /**
     * Same as onNewsSelected but emits NewsFocusState instead of a scroll request.
     */
    fun onNewsFocused(position: Int) {
        updateSelection(position)
        sectionContent?.let { data ->
            val news = data.viewItems?.get(position)
            if (news is News) {
                selectedNews = news
                uiState.value = NewsFocusState(news, position)
            }
        }
    }

    fun trackNewsTap(news: News, byline: String, appNav: String) {
        omnitureService.enqueuePending(news.id.orEmpty(), byline, appNav)
    }

    fun trackPageView(sectionName: String, appPageName: String, appPageLevel: PageLevel, actionName: String, userAction: String) {
        omnitureService.trackAction(sectionName, appPageName, appPageLevel, actionName, userAction)
    }

    /**
     * Ads for this screen are released before the subscriptions are disposed.
     */
    override fun onCleared() {
        sectionAds.clearSection(screenState.getBeforeSectionName())
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Replaces what restoreOrInit republishes and what the selection methods read.
     */
    fun setSectionContent(content: SectionContent?) {
        this.sectionContent = content
    }

    fun setSelectedNews(news: News?) {
        selectedNews = news
    }

    fun getCurrentSection(): Section? {
        return currentSection
    }

    override fun getScreenState(): ScreenState {
        return screenState
    }

    fun setHomeSection(homeSection: HomeSection?) {
        this.homeSection = homeSection
    }

    fun getHomeSection(): HomeSection? {
        return homeSection
    }

    fun getSelectedNews(): News? {
        return selectedNews
    }

    fun getSelectedNewsIndex(): Int {
        return selectedNewsIndex
    }

    fun getSectionContent(): SectionContent? {
        return sectionContent
    }

    /**
     * Exposes the mutable LiveData itself, so callers can also write states into it.
     */
    fun getUiState(): MutableLiveData<SectionViewState> {
        return uiState
    }

}
