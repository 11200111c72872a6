/*
 * Binds a news item into the larger lead card of a section list: timestamp, background thumbnail,
 * selection colors, media badge, card height and headline. bind must run first, because it stores
 * the item that the two color methods read for type and subscriber status. The item's selected
 * flag chooses between the selected and unselected color sets. The headline is always bound with
 * the selected-cell lock icons, whatever that flag says. Card height comes from dimension
 * resources chosen by news type.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.ImageRequest
import com.elnoro.phoenix.ema.util.ui.ImageProvider
import com.elnoro.phoenix.ema.util.ui.NewsTypeChecker
import java.util.Date

internal class LeadStoryViewHolder(
    itemView: CardView,
    private val marketTimezone: MarketTimezone?
): BaseSectionViewHolder<News>(itemView) {

    /**
     * Set by bind. Calling applySelectedColors or applyUnselectedColors before any bind throws,
     * since this is lateinit.
     */
    private lateinit var itemNews: News

    /**
     * A null thumbnail becomes an empty URL string in the request, and the image goes into the
     * backgroundImage view found inside the passed view.
     */
    private fun loadThumbnail(view: View, thumbnail: String?) {
        ImageProvider.loadImage(
            ImageRequest(
                thumbnail ?: "",
                view.findViewById(R.id.backgroundImage)
            )
        )
    }

    private fun updateSelectionState(news: News) {
        if (news.selected) {
            applySelectedColors(itemView, itemView.context)
        } else {
            applyUnselectedColors(itemView, itemView.context)
        }
    }

    override fun bind(item: News) {
        itemNews = item
        // Current time, given to the formatter along with the modified date and market timezone.
        val currentTime = Date(System.currentTimeMillis())
        itemView.findViewById<TextView>(R.id.timestampLead).text = TimeUtils.formatTimeAgoInMarket(
            itemNews.modifiedDate as Int,
            currentTime,
            marketTimezone,
            itemView.context
        )
        loadThumbnail(itemView, itemNews.thumbnail)
        // Runs after itemNews is assigned, because both color methods read itemNews.
        updateSelectionState(item)
        // Each branch sets only the views it names; a video or photo story hides the other's icon.
        // Any view a branch leaves alone keeps whatever state the previous bind gave it.
        when (itemNews.newsType) {
            // The following sizes are set on a per newsType basis.
            NewsType.TOP_STORY_CELL -> {
                // Top stories take their own fixed height; the check below keeps the lead height
                // from overriding it.
                itemView.layoutParams.height =
                    itemView.context.resources.getDimension(R.dimen.top_story_cell_height).toInt()
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.GONE
            }

            NewsType.VIDEO_STORY_CELL -> {
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.GONE
            }

            NewsType.PHOTOS_STORY_CELL -> {
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.GONE
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.GONE
            }
        }
            // Image or video types other than the top story get the lead height; any other type
            // keeps whatever height is already on the layout params.
            if (itemNews.newsType != NewsType.TOP_STORY_CELL) {
                if (NewsTypeChecker.isImageOrVideoType(itemNews.newsType)) {
                    itemView.layoutParams.height =
                        itemView.context.resources.getDimension(R.dimen.lead_item_height).toInt()
                }
            }

        // selectedCell is always true here, so lock icons come from the selected-cell variants
        // regardless of news.selected.
        HeadlineBinder.bindHeadline(
            itemNews,
            itemView.findViewById(R.id.headLineLead),
            itemView.findViewById(R.id.topicLead),
            true
        )
    }

    /**
     * Top stories get a black card with a transparent overlay and royal blue topic and timestamp.
     * Other stories get a transparent card, the gradient overlay, and topic and timestamp in royal
     * blue when subscriber-only or in gray otherwise.
     */
    fun applyUnselectedColors(itemView: View, context: Context) {
        if (itemNews.newsType == NewsType.TOP_STORY_CELL) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            itemView.findViewById<RelativeLayout>(R.id.relativeContainer)
                .setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            itemView.findViewById<TextView>(R.id.topicLead)
                .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
            itemView.findViewById<TextView>(R.id.timestampLead)
                .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        } else {
            if (itemNews.isSubscriberOnly) {
                itemView.findViewById<TextView>(R.id.topicLead)
                    .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
                itemView.findViewById<TextView>(R.id.timestampLead)
                    .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
            } else {
                // This gray is looked up from the com.qualtrics R class, not the app's own
                // resources.
                itemView.findViewById<TextView>(R.id.topicLead).setTextColor(
                    ContextCompat.getColor(
                        context,
                        com.qualtrics.R.color.gray
                    )
                )
                itemView.findViewById<TextView>(R.id.timestampLead).setTextColor(
                    ContextCompat.getColor(
                        context,
                        com.qualtrics.R.color.gray
                    )
                )
            }
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead)
                .setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            itemView.findViewById<RelativeLayout>(R.id.relativeContainer)
                .setBackgroundResource(R.drawable.gradient_rectangle)
        }
    }

    /**
     * Sets the same colors for every news type. The landscape check comes after the first
     * background call and replaces it, so a non-tablet in landscape ends up with the landscape
     * drawable.
     */
    fun applySelectedColors(itemView: View, context: Context) {
        itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead)
            .setBackgroundResource(R.drawable.story_cell_selected_background_lead)
        itemView.findViewById<RelativeLayout>(R.id.relativeContainer)
            .setBackgroundColor(ContextCompat.getColor(context, R.color.royalBlueScrim))
        itemView.findViewById<TextView>(R.id.topicLead)
            .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        itemView.findViewById<TextView>(R.id.timestampLead)
            .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        if (!context.isTablet()
            && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead)
                .setBackgroundResource(R.drawable.story_cell_selected_background_lead_landscape)
        }
    }
}
