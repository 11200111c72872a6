/*
 * Fills a headline and topic text view pair for a news item. Subscriber-only stories get a lock
 * icon drawn as an image span in front of the title and a fixed subscriber-only topic string;
 * other stories show their plain title and topic.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.News

object HeadlineBinder {

    fun bindHeadline(news: News, headlineTextView: TextView, topicTextView: TextView, selectedCell: Boolean) {
        if (news.isSubscriberOnly) {
            // Whether the lock is closed or open picks the icon set, and selectedCell picks the
            // variant drawn for a selected cell.
            val drawable = if (news.isLockClosed) {
                ContextCompat.getDrawable(
                    headlineTextView.context,
                    if (selectedCell) R.drawable.ic_sublock_light else R.drawable.ic_sublock_dark
                )
            } else {
                ContextCompat.getDrawable(
                    headlineTextView.context,
                    if (selectedCell) R.drawable.ic_subunlock_on_dark else R.drawable.ic_subunlock_on_light
                )
            }
            drawable?.let {
                // Top and bottom are both shifted down by the same offset, so the icon keeps its
                // intrinsic height but sits lower against the text line.
                it.setBounds(
                    0,
                    headlineTextView.resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset),
                    it.intrinsicWidth,
                    it.intrinsicHeight + headlineTextView.resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset)
                )
                // Leading spaces leave room for the lock icon span.
                val spaceCharacter = "   "
                val text = SpannableString("$spaceCharacter%s".format(news.title))
                val verticalImageSpan = VerticalImageSpan(it, 1)
                // The span covers only index 0, the first of the three spaces, so the other two
                // stay as a gap before the title.
                text.setSpan(verticalImageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                headlineTextView.text = text
            }
            topicTextView.text = headlineTextView.resources.getString(R.string.topic_subscriber_only)
        } else {
            headlineTextView.text = news.title
            topicTextView.text = news.topic
        }

    }
}
