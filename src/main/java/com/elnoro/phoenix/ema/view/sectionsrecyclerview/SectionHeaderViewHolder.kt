/*
 * Styles one section-header row of a sectioned RecyclerView list according to the kind of item
 * bound to it. bind always sets the headline text and then picks a look. MoreSectionItem rows get
 * a blue, end-aligned headline with a chevron on a transparent card. StickyHeaderItem rows are
 * reset to a start-aligned white card with no drawables, then styled as either the first header or
 * a regular one. Rows are recycled, so each style path overwrites what the others change; other
 * SimpleItem kinds only get new text and keep the previous look.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons

// Views of the section header layout, looked up on every access
private val View.headLine: TextView
    get() = findViewById(R.id.headLine)

private val View.cardViewTitle: CardView
    get() = findViewById(R.id.cardViewTitle)

class SectionHeaderViewHolder(view: View, isSticky: Boolean = false) :
    BaseSectionViewHolder<SimpleItem>(view, isSticky) {

    // Elevation used by the More-section and regular-header styles; it starts at 0 and this class
    // never reassigns it, so those rows draw a flat card.
    private var titleElevation: Float = 0.0f

    override fun bind(item: SimpleItem) {
        itemView.headLine.text =
            item.title.toString()

        if (item is MoreSectionItem) {
            styleMoreSection(
                itemView,
                PhoenixApplication.instance
            )
        } else if (item is StickyHeaderItem) {
            // Gravity and drawables are reset before styling because this recycled holder may last
            // have shown a More row with END gravity and an end drawable.
            itemView.headLine.gravity = Gravity.START
            itemView.headLine.setCompoundDrawables(null, null, null, null)
            itemView.cardViewTitle.setCardBackgroundColor(
                ContextCompat.getColor(
                    PhoenixApplication.instance,
                    android.R.color.white
                )
            )
            when {
                item.first ->
                    styleFirstHeader(
                        itemView,
                        PhoenixApplication.instance
                    )
                else ->
                    styleRegularHeader(
                        itemView,
                        PhoenixApplication.instance
                    )
            }
        }
        itemView.invalidate()
    }


    // Gives the first sticky header a white card raised by card_elevation_title and a 16dp gap
    // under the headline, unlike the flat regular style with its 8dp gap.
    private fun styleFirstHeader(view: View, context: Context) {
        val layoutParams = view.layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.topMargin = AndroidCommons.getDimenPixels(R.dimen.common_0dp_dimen, context)
            layoutParams.bottomMargin = AndroidCommons.getDimenPixels(R.dimen.common_0dp_dimen, context)
        }
        // Undo the top padding a regular header may have left on this recycled row.
        view.setPadding(view.paddingLeft, 0, view.paddingRight, view.paddingBottom)

        view.cardViewTitle.setCardBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.white
            )
        )

        view.cardViewTitle.cardElevation =
            AndroidCommons.getDimenPixels(R.dimen.card_elevation_title, context)
                .toFloat()

        view.headLine.setTextColor(ContextCompat.getColor(context, R.color.darkGray))
        val params = view.headLine.layoutParams
        // The margin is written into the existing params object, so it only applies when the
        // headline sits in a ConstraintLayout; under any other parent the old margin stays.
        if (params is ConstraintLayout.LayoutParams) {
            params.bottomMargin = AndroidCommons.getDimenPixels(R.dimen.common_16dp_dimen, context)
        }
    }

    // Padding and margins are left untouched, so a More row keeps whatever spacing an earlier
    // header style set on this recycled view.
    private fun styleMoreSection(view: View, context: Context) {
        view.cardViewTitle.cardElevation = titleElevation
        val rightArrowDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_blue_24dp)
        view.headLine.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            rightArrowDrawable,
            null
        )
        view.headLine.setTextColor(ContextCompat.getColor(context, R.color.blue))
        view.headLine.gravity = Gravity.END

        view.cardViewTitle.setCardBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
    }

    private fun styleRegularHeader(view: View, context: Context) {
        view.headLine.setTextColor(ContextCompat.getColor(context, R.color.gray))
        view.cardViewTitle.cardElevation = titleElevation
        // Replaces all four paddings: left and right become 0 and top becomes 8dp.
        // styleFirstHeader clears that top padding again if the row is later rebound as the first
        // header.
        view.setPadding(0, AndroidCommons.getDimenPixels(R.dimen.common_8dp_dimen, context), 0, 0)
        val layoutParams = view.headLine.layoutParams
        (layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.bottomMargin = AndroidCommons.getDimenPixels(R.dimen.common_8dp_dimen, context)
        }
    }
}
