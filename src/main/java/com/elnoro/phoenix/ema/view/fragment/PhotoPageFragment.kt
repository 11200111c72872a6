/*
 * Reads the item, its index and the total from the arguments written by newInstance, and fills the
 * page's views once the view exists. The image is loaded through ImageProvider only when there is
 * a url or a thumbnail. The caption and credit views are hidden when they have nothing to show.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.ui.ImageProvider
import com.elnoro.phoenix.ema.util.ui.ImageRequest

/**
 * One photo of the photo viewer: the image (its url, or its thumbnail when it has no url), its
 * position, caption and credit.
 */
class PhotoPageFragment : Fragment() {

    companion object {
        private const val LEAD_ITEM_KEY = "lead_item_key"
        private const val POSITION_KEY = "position_key"
        private const val COUNT_KEY = "count_key"

        fun newInstance(leadItem: LeadItem, position: Int, count: Int): PhotoPageFragment =
            PhotoPageFragment().apply {
                arguments = Bundle().apply {
                    // The LeadItem is stored as Serializable, so onViewCreated reads it back with
                    // a cast.
                    putSerializable(LEAD_ITEM_KEY, leadItem)
                    putInt(POSITION_KEY, position)
                    putInt(COUNT_KEY, count)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_photo_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without newInstance and so has no arguments.
        val args = requireArguments()
        val leadItem = args.getSerializable(LEAD_ITEM_KEY) as LeadItem
        val position = args.getInt(POSITION_KEY)
        val count = args.getInt(COUNT_KEY)

        // Falls back to the thumbnail only when url is blank; when both are blank, no image is
        // requested.
        val imageUrl = if (leadItem.url.isNotBlank()) leadItem.url else leadItem.thumbnail
        if (imageUrl.isNotBlank()) {
            ImageProvider.loadImage(ImageRequest(imageUrl, view.findViewById<ImageView>(R.id.photoPageImageView)))
        }
        view.findViewById<TextView>(R.id.photoPageCounter).text =
            getString(R.string.photo_viewer_counter, position + 1, count)
        view.findViewById<TextView>(R.id.photoPageCaption).apply {
            text = leadItem.caption
            visibility = if (leadItem.caption.isBlank()) View.GONE else View.VISIBLE
        }
        // Blank parts are dropped before joining: photographer "P" and credit "C" give "P | C",
        // "P" alone gives "P", and neither gives an empty string, which hides the view.
        val credit = listOf(leadItem.photographer, leadItem.credit).filter { it.isNotBlank() }.joinToString(" | ")
        view.findViewById<TextView>(R.id.photoPageCredit).apply {
            text = credit
            visibility = if (credit.isBlank()) View.GONE else View.VISIBLE
        }
    }
}
