/*
 * Models the sections part of the server config: the multisection front, the sections with their
 * subsections, and the more-options entry. toRegularSection turns a subsection into a domain
 * RegularSection that carries the data source it is given, which is the parent's source. Absent
 * url, contentType and type become empty strings.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section

data class SectionsInfo(
        val multisection: Multisection? = null,
        val sections: List<SectionsItem>? = null,
        val moreOptionsSection: MoreOptionsSection? = null
)

data class Multisection(
        val name: String? = null,
        val sectionsShown: Int? = null,
        val storiesShown: Int? = null,
        val topStoriesShown: Int? = null,
        val topStorySectionId: String? = null
)

data class SectionsItem(
        val sectionId: String,
        val name: String,
        val sections: List<SubSectionsItem>? = null,
        val url: String? = null,
        val contentType: String? = null,
        val type: String? = null
) {
    /**
     * The backing field is JVM-transient, so serializers that honor that flag leave the source
     * out; it defaults to NETWORK.
     */
    @Transient
    var dataSource: DataSource = DataSource.NETWORK
}

data class SubSectionsItem(
        val sectionId: String,
        val name: String,
        val url: String? = null,
        val contentType: String? = null,
        val type: String? = null
)

/**
 * A subsection is a regular section of its own, from the same source as its parent.
 */
fun SubSectionsItem.toRegularSection(dataSource: DataSource): Section =
        RegularSection(sectionId, name, dataSource).apply {
            /**
             * this@toRegularSection selects the subsection's values rather than the
             * RegularSection's own properties inside apply.
             */
            url = this@toRegularSection.url ?: ""
            contentType = this@toRegularSection.contentType ?: ""
            type = this@toRegularSection.type ?: ""
        }
