/*
 * Feeds a mixed list of news, ads, section headers and more-options rows to a list view that has
 * sticky headers. getItemViewType maps each item's class to a layout id, and onCreateViewHolder
 * turns that id into an inflated layout and matching holder, so the two must stay in step. The
 * normal and header bind paths index the same items list, and findStickyHeaderIndex gives each row
 * its header position. The list is shared with the caller and changed in place by selectNews and
 * updateSectionData, which notify the view afterwards.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import arrow.core.Option
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.MoreOptionsHeaderListItem
import com.elnoro.phoenix.ema.domain.MoreOptionsListItem
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.ui.NewsTypeChecker
import com.elnoro.phoenix.ema.view.adapter.MccStickyAdapter

class NewsWithAdsAdapter(items: MutableList<Any>, marketTimezone: MarketTimezone?) :
    MccStickyAdapter<BaseSectionViewHolder<Any>, BaseSectionViewHolder<Any>>() {

    /**
     * Holds the very list passed in, so the caller, getItems and the adapter all work on one list.
     */
    private val items = items
    private val marketTimezone = marketTimezone

    /**
     * Returns the position of the last StickyHeaderItem at or before index, or -1 if none precedes
     * it; with headers at 0 and 5, index 7 gives 5 and index 3 gives 0. The whole list is scanned
     * on every call.
     */
    private fun findStickyHeaderIndex(index: Int): Int {
        var positionOfSticky = -1
        items.forEachIndexed { position, item ->
            if (item is StickyHeaderItem && index >= position) {
                positionOfSticky = position
            }
        }
        return positionOfSticky
    }

    /**
     * Resolves the news type based on thumbnail availability.
     *
     * Top stories and image or video types keep their type. Other stories
     * with a thumbnail are displayed as image story cells, stories without
     * one as simple story cells.
     *
     * @param news The news object whose type should be resolved
     */
    private fun resolveNewsType(news: News) {
        if (news.newsType != NewsType.TOP_STORY_CELL && !NewsTypeChecker.isImageOrVideoType(news.newsType)) {
            when {
                // The type is changed on the News object itself, so every holder of that object
                // sees the new value.
                news.thumbnail.isNotEmpty() -> news.newsType = NewsType.IMAGE_STORY_CELL
                else -> news.newsType = NewsType.SIMPLE_STORY_CELL
            }
        }
    }

    /**
     * Clears selection on every News except the one at index and redraws each of them, including
     * rows that were not selected.
     */
    private fun deselectOthers(index: Int) {
        items.forEachIndexed { position, item ->
            if (item is News && position != index) {
                item.selected = false
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Hands out the live backing list; changes made through it do not notify the view.
     */
    fun getItems(): MutableList<Any> = items

    override fun onBindHeaderViewHolder(viewHolder: BaseSectionViewHolder<Any>, position: Int) {
        val item = items[position]
        viewHolder.bind(item)
    }

    override fun onBindViewHolder(viewHolder: BaseSectionViewHolder<Any>, position: Int) {
        val item = items[position]
        viewHolder.bind(item)
    }

    /**
     * A result of -1 means no header comes before the row.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int  = findStickyHeaderIndex(itemPosition)

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Layout ids double as view type ids, so onCreateViewHolder can inflate straight from them.
     * Top stories and image or video news use the image layout, other news the plain story layout.
     * Unknown item classes give -1, which onCreateViewHolder handles as a plain story.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is News -> when {
                item.newsType == NewsType.TOP_STORY_CELL || NewsTypeChecker.isImageOrVideoType(item.newsType) -> R.layout.section_item_image
                else -> R.layout.section_item
            }
            is AdItem -> R.layout.ad_item
            is MoreSectionItem -> R.layout.simple_item
            is StickyHeaderItem -> R.layout.simple_sticky_item
            is MoreOptionsListItem -> R.layout.more_options_item
            is MoreOptionsHeaderListItem -> R.layout.more_options_header_item
            else -> -1
        }
    }

    /**
     * Every header uses the sticky layout and a SectionHeaderViewHolder.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseSectionViewHolder<Any> {
        return createViewHolder(parent, R.layout.simple_sticky_item)
    }

    /**
     * Each holder is typed for one item class, so these casts are sound only while getItemViewType
     * sends each item to the holder for its class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseSectionViewHolder<Any> {
        return when (viewType) {
            R.layout.section_item_image -> {
                val cardView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.section_item_image, parent, false) as CardView
                LeadStoryViewHolder(cardView, marketTimezone) as BaseSectionViewHolder<Any>
            }
            R.layout.ad_item -> {
                val publisherAdView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_item, parent, false) as RelativeLayout
                AdItemViewHolder(publisherAdView) as BaseSectionViewHolder<Any>
            }
            R.layout.section_item -> {
                val cardView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.section_item, parent, false) as CardView
                StoryViewHolder(cardView, marketTimezone) as BaseSectionViewHolder<Any>
            }
            R.layout.simple_item -> {
                val cardView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.simple_item, parent, false) as CardView
                SectionHeaderViewHolder(cardView) as BaseSectionViewHolder<Any>
            }
            R.layout.simple_sticky_item -> {
                val cardView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.simple_sticky_item, parent, false) as CardView
                SectionHeaderViewHolder(cardView) as BaseSectionViewHolder<Any>
            }
            R.layout.more_options_item -> {
                val frameLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.more_options_item, parent, false) as FrameLayout
                SectionHeaderViewHolder(frameLayout) as BaseSectionViewHolder<Any>
            }
            R.layout.more_options_header_item -> {
                val frameLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.more_options_header_item, parent, false) as FrameLayout
                SectionHeaderViewHolder(frameLayout) as BaseSectionViewHolder<Any>
            }
            else -> {
                val cardView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.section_item, parent, false) as CardView
                StoryViewHolder(cardView, marketTimezone) as BaseSectionViewHolder<Any>
            }
        }
    }

    /**
     * Marks one News as selected and clears the rest. With News at 1 and 4 and index 4, position 1
     * is cleared and redrawn, then the passed object is stored at 4 and redrawn. Whatever sat at
     * indexOfItem is replaced, so the index must be in range. An empty list returns with nothing
     * changed.
     */
    fun selectNews(news: News, indexOfItem: Int) {
        if (items.isEmpty()) return

        deselectOthers(indexOfItem)
        news.selected = true
        items[indexOfItem] = news
        notifyItemChanged(indexOfItem)
    }

    /**
     * An empty list leaves the current items as they are. Otherwise the shared list is emptied and
     * refilled, and the whole view is redrawn.
     */
    fun updateSectionData(news: List<Any>) {
        if (news.isNotEmpty()) {
            // Only the first News in the new list has its type resolved; later ones keep the type
            // they arrived with.
            Option.fromNullable(news.find { it is News })
                .map { resolveNewsType(it as News) }
            items.clear()
            items.addAll(news)
            notifyDataSetChanged()
        }
    }
}
