/*
 * Holds one story: the constructor values define data-class equality, hashCode and copy, while the
 * var properties in the body are filled in afterwards and take no part in them. Being
 * Serializable, a News can travel in a Bundle or Intent, which needs every field type to be
 * serializable too.
 */
package com.elnoro.phoenix.ema.domain

import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.Source
import com.elnoro.phoenix.ema.services.api.commons.model.Writer
import java.io.Serializable

/**
 * A story as the app shows and tracks it.
 */
data class News(
        val id: String?,
        val title: String?,
        val url: String,
        val publishedDate: Number?,
        val showsInSection: String,
        val sectionName: String
) : Serializable {
    /**
     * Defaults to false, so accessTag reports a story as metered until this is set.
     */
    var isSubscriberOnly: Boolean = false
    // How the story is drawn in a section list
    var selected: Boolean = false
    /**
     * Defaults to a plain text row.
     */
    var newsType: NewsType = NewsType.SIMPLE_STORY_CELL
    var thumbnail: String = ""
    var modifiedDate: Int? = null
    var topic: String? = null
    var isLockClosed: Boolean = false
    // The story body, its media and credits (story detail, gallery, video)
    var content: String? = null
    var author: Author? = null
    var writers: List<Writer> = emptyList()
    var credit: String? = null
    var photographer: String? = null
    var storiesTout: LeadItem? = null
    var leadItems: List<LeadItem>? = null
    var inlineItems: List<LeadItem>? = null
    /**
     * Both the list and its items may be null, so readers check each level.
     */
    var highlineFactoids: List<HighlineFactoids?>? = null
    var highlineQuotes: List<HighlineQuotes?>? = null
    var highlineNumberSets: List<HighlineNumberSets?>? = null
    var imageCount: Int = 0
    var assetType: String = ""
    var dateLine: String? = null
    var href: String = ""
    var brightcoveId: String? = null
    var sources: List<Source>? = null
    var publication: String = ""
}
