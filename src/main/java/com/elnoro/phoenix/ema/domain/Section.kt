package com.elnoro.phoenix.ema.domain

import java.io.Serializable

/**
 * A section of the app's menu, as the server config lists it.
 */
abstract class Section : Serializable {
    abstract val sectionId: String
    abstract val name: String?
    abstract val dataSource: DataSource
    var url: String? = null
    var contentType: String? = null
    var type: String? = null
    /**
     * Never null; this is an empty list until stories are set.
     */
    var news: List<News> = emptyList()
}

/**
 * The first section: stories picked from the regular sections.
 */
class HomeSection(override val sectionId: String, override val name: String?, override val dataSource: DataSource) : Section() {
    /**
     * These counts are null until set.
     */
    var sectionsShown: Int? = null
    var storiesShown: Int? = null
    var topStoriesShown: Int? = null
    var topStorySectionId: String? = null
    var apiList: List<Section> = emptyList()
}

/**
 * Equality uses only sectionId, name and dataSource; subSections and the base properties are
 * ignored.
 */
data class RegularSection(override val sectionId: String, override val name: String?, override val dataSource: DataSource) : Section() {
    var subSections: List<Section>? = null
}
