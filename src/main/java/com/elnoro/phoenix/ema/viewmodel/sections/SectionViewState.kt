package com.elnoro.phoenix.ema.viewmodel.sections

import arrow.core.None
import arrow.core.Option
import arrow.core.Try
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section

/**
 * What a section front shows. Every state can tell the section it belongs to, which the fragment
 * saves with its instance state.
 */
sealed class SectionViewState {
    /**
     * States that belong to no section (loading, scroll, focus, request results) report null, and
     * so there is nothing to save.
     */
    open fun sectionId(): String? = null
    open fun name(): String? = null
    open fun url(): String? = null
}

data class LoadingState(val isLoading: Boolean) : SectionViewState()

/**
 * The loaded list of a section: its stories with headers, "more" links and ad rows, its
 * sub-sections with the selected one, and the selected story.
 */
data class SectionContent(
        val section: Section?,
        val parentSection: Section?,
        val viewItems: MutableList<Any>,
        val dataSource: DataSource?,
        val subSections: List<Section>?,
        val selectedIndex: Int,
        val selectedNews: News?,
        val itemSelected: Int
) : SectionViewState() {
    /**
     * Every field is null when the content was built without a section.
     */
    override fun sectionId(): String? = section?.sectionId
    override fun name(): String? = section?.name
    override fun url(): String? = section?.url
}

data class ScrollToNews(
        val newsWithAdsList: List<Any?>,
        val sectionName: String,
        val news: News,
        val position: Int
) : SectionViewState()

data class NewsFocusState(val news: News, val position: Int) : SectionViewState()

data class HomeSectionsRequestState(val result: Try<Option<List<Section>>>) : SectionViewState()

/**
 * The screen's own state: the name of the section it was opened for, and the result of its last
 * failed load.
 */
class ScreenState(var result: Try<Option<Section>> = Try.just(None)) : SectionViewState() {

    /**
     * Set only through updateScreenName. sectionId and url read PhoenixApplication.sections on
     * each call, so they follow that map.
     */
    private var screenName: String = ""

    fun updateScreenName(sectionName: String) {
        screenName = sectionName
    }

    /**
     * The name of the section the screen was opened for, before any sub-section was picked.
     */
    fun getBeforeSectionName(): String = screenName

    /**
     * Keeps the failure (network and server errors arrive as ApiException) and returns this state to
     * be posted.
     */
    fun handleError(failure: Try.Failure): SectionViewState {
        // Overwrites any earlier result. The same instance is returned, so every holder of this
        // ScreenState sees the failure.
        result = failure
        return this
    }

    /**
     * Null when the name has no entry in PhoenixApplication.sections.
     */
    override fun sectionId(): String? = PhoenixApplication.sections[screenName]?.sectionId
    /**
     * Taken from the stored name, not from the map, so it is present even when the lookup fails.
     */
    override fun name(): String? = screenName
    override fun url(): String? = PhoenixApplication.sections[screenName]?.url
}
