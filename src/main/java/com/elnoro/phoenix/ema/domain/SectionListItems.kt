package com.elnoro.phoenix.ema.domain

/**
 * An ad row of a section list. position is the ad slot index within the section, and
 * currentSectionName the key under which the section's ad views are kept.
 */
class AdItem(
        val type: String,
        val adsEnable: Boolean?,
        val position: Int,
        val currentSectionName: String
)

/**
 * A text row of a section list.
 */
open class SimpleItem(val title: String?)

/**
 * The "more stories" link that ends a section block of the home list.
 */
class MoreSectionItem(title: String?) : SimpleItem(title)

/**
 * The sticky header above a section block; the first header shown is drawn flush.
 */
class StickyHeaderItem(title: String?) : SimpleItem(title) {
    /**
     * Defaults to false, so a header keeps its normal spacing unless marked first.
     */
    var first: Boolean = false
}

/**
 * A link row of the "More Options" section.
 */
class MoreOptionsListItem(title: String?, val url: String? = null) : SimpleItem(title)

/**
 * The header row of the "More Options" section.
 */
class MoreOptionsHeaderListItem(title: String?) : SimpleItem(title)
