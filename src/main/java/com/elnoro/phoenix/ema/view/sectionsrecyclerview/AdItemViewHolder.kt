/*
 * Shows an ad row in the sections list by taking a ready-made ad view from the injected ad
 * manager, looked up by the item's section name and then its position, and moving it into the
 * row's container.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.services.AdViewManager
import org.koin.core.KoinComponent
import org.koin.core.inject

class AdItemViewHolder(
    itemView: View,
    isHeader: Boolean = false
) : BaseSectionViewHolder<AdItem>(itemView, isHeader), KoinComponent {

    /**
     * Resolved lazily through Koin, so the lookup happens on the first bind.
     */
    private val sectionAds: AdViewManager by inject()

    override fun bind(item: AdItem) {
        val publisherAdView = itemView.findViewById(R.id.adsSectionItemLayout) as RelativeLayout
        // When adsEnable is false or null, the layout is emptied and hidden.
        if (item.adsEnable == true) {
            val promoteItem: PublisherAdView? =
                sectionAds.adViews[item.currentSectionName]?.get(item.position)
            if (promoteItem != null) {
                publisherAdView.removeAllViews()
                (promoteItem.parent as? ViewGroup)?.removeView(promoteItem)
                publisherAdView.addView(promoteItem)
                publisherAdView.visibility = View.VISIBLE
            } else {
                publisherAdView.visibility = View.GONE
            }
        } else {
            publisherAdView.removeAllViews()
            publisherAdView.visibility = View.GONE
        }
    }

}
