package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.Source
import com.elnoro.phoenix.ema.services.api.commons.model.Writer

/**
 * One section's content as the news API serves it: the section and its stories, newest first.
 * dataSource tells a network answer from the cached copy.
 */
data class APISectionResponse(
        val id: String? = null,
        val name: String? = null,
        val url: String? = null,
        val stories: List<APIStory>? = null,
        var dataSource: DataSource = DataSource.NETWORK
)

/**
 * A story as listed in a section, or as answered for a short URL. Dates are epoch seconds.
 */
data class APIStory(
        val id: String? = null,
        val title: String? = null,
        val url: String? = null,
        val publishedDate: Long? = null,
        val modifiedDate: Int? = null,
        val showsInSection: String? = null,
        val sectionName: String? = null,
        val assetType: String? = null,
        val thumbnail: String? = null,
        val topic: String? = null,
        val subscriberOnly: Boolean? = null,
        val lockClosed: Boolean? = null,
        // The story body, its media and credits (see StoryDetailMapping.copyStoryDetail)
        val content: String? = null,
        val author: Author? = null,
        val writers: List<Writer>? = null,
        val credit: String? = null,
        val photographer: String? = null,
        val storiesTout: LeadItem? = null,
        val leadItems: List<LeadItem>? = null,
        val inlineItems: List<LeadItem>? = null,
        val highlineFactoids: List<HighlineFactoids?>? = null,
        val highlineQuotes: List<HighlineQuotes?>? = null,
        val highlineNumberSets: List<HighlineNumberSets?>? = null,
        val imageCount: Int? = null,
        val dateLine: String? = null,
        val href: String? = null,
        val brightcoveId: String? = null,
        val sources: List<Source>? = null,
        val publication: String? = null
)
