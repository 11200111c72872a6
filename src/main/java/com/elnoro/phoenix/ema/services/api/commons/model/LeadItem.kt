package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

/**
 * A media or linked asset of a story (lead image, inline image, video, embed, gallery photo,
 * series tout). Every field has a default, so a partial asset (for example one built from a
 * thumbnail only) is still usable.
 */
data class LeadItem(
    val id: String? = null,
    val assetType: String = "",
    val isMugshot: Boolean = false,
    val url: String = "",
    val caption: String = "",
    val photographer: String = "",
    val credit: String = "",
    val thumbnail: String = "",
    val title: String = "",
    val embedCode: String = "",
    val href: String? = null,
    val publishedDate: Long = 0L,
    val leadtext: List<LeadText>? = null,
    val stories: List<Story>? = null
) : Serializable {

    /**
     * One paragraph of a series tout's lead text.
     */
    data class LeadText(val text: String? = null) : Serializable

    /**
     * A story listed in a series tout.
     */
    data class Story(val id: String = "", val title: String = "") : Serializable
}
