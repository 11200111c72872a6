/*
 * Binds a news item into a standard story row: selection colors, timestamp and headline. bind
 * stores the item first, then applies the selected or unselected color set. Each color set also
 * rebinds the headline with the matching lock-icon variant, and bind then binds the headline once
 * more with the same selected flag. The two color methods read the stored item, so they need a
 * prior bind.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isTablet
import com.qualtrics.R
import java.util.Date

internal class StoryViewHolder(itemView: View,
                              private val marketTimezone: MarketTimezone?) :
    BaseSectionViewHolder<News>(itemView) {

    /**
     * Assigned in bind and read by both color methods; calling those methods before bind throws,
     * since this is lateinit.
     */
    private lateinit var itemNews: News

    private fun updateSelectionState(news: News) {
        if (news.selected) {
            applySelectedColors(itemView, itemView.context)
        } else {
            applyUnselectedColors(itemView, itemView.context)
        }
    }

    override fun bind(item: News) {
        itemNews = item
        updateSelectionState(item)

        val currentTime = Date(System.currentTimeMillis())
        // Without a market timezone the timestamp text is left untouched and keeps whatever a
        // previous bind put there.
        marketTimezone?.let {
            // R.id.timestamp resolves through the imported com.qualtrics.R, like every unqualified
            // R in this file; formatting uses the application instance as its context.
            itemView.findViewById<TextView>(R.id.timestamp).text = TimeUtils.formatTimeAgoInMarket(
                item.modifiedDate as Int,
                currentTime,
                marketTimezone,
                PhoenixApplication.instance)
        }
        
        // Passes the same selectedCell value the color method just used, so the lock icon choice
        // matches the row's selection.
        HeadlineBinder.bindHeadline(itemNews,
            itemView.findViewById(R.id.headLine), itemView.findViewById(R.id.topic),
            item.selected)
    }

    fun applyUnselectedColors(itemView: View, context: Context) {
            // The background is set from a color resource id through setBackgroundResource;
            // subscriber-only rows show topic and timestamp in navy, others in gray.
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainer)
                .setBackgroundResource(R.color.white)
            itemView.findViewById<TextView>(R.id.headLine)
                .setTextColor(ContextCompat.getColor(context, com.kansascity.redzone.R.color.black))
            if (itemNews.isSubscriberOnly) {
                itemView.findViewById<TextView>(R.id.topic)
                    .setTextColor(ContextCompat.getColor(context, com.kansascity.redzone.R.color.navy))
                itemView.findViewById<TextView>(R.id.timestamp)
                    .setTextColor(ContextCompat.getColor(context, com.kansascity.redzone.R.color.navy))
            } else {
                itemView.findViewById<TextView>(R.id.topic)
                    .setTextColor(ContextCompat.getColor(context, R.color.gray))
                itemView.findViewById<TextView>(R.id.timestamp)
                    .setTextColor(ContextCompat.getColor(context, R.color.gray))
            }
        HeadlineBinder.bindHeadline(itemNews,
            itemView.findViewById(R.id.headLine), itemView.findViewById(R.id.topic),
            false)
        }


    /**
     * The headline turns white and topic and timestamp royal blue; on a non-tablet in landscape
     * the second background call replaces the first with the landscape drawable.
     */
    fun applySelectedColors(itemView: View, context: Context) {
        itemView.findViewById<TextView>(R.id.headLine).setTextColor(ContextCompat.getColor(context, R.color.white))
        itemView.findViewById<TextView>(R.id.topic).setTextColor(ContextCompat.getColor(context, com.kansascity.redzone.R.color.royalBlue))
        itemView.findViewById<TextView>(R.id.timestamp).setTextColor(ContextCompat.getColor(context, com.kansascity.redzone.R.color.royalBlue))
        itemView.findViewById<ConstraintLayout>(R.id.constraintContainer).setBackgroundResource(com.kansascity.redzone.R.drawable.story_cell_selected_background)
        if (!context.isTablet()
            && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainer).setBackgroundResource(com.kansascity.redzone.R.drawable.story_cell_selected_background_landscape)
        }
        HeadlineBinder.bindHeadline(itemNews,
            itemView.findViewById(R.id.headLine), itemView.findViewById(R.id.topic),
            true)

    }

}
