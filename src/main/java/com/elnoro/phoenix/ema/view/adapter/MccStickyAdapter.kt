package com.elnoro.phoenix.ema.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows are grouped under header rows; the header of the group at the top of the
 * list stays pinned (see MccStickyHeaderItemDecorator).
 */
abstract class MccStickyAdapter<SVH : RecyclerView.ViewHolder, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * The adapter position of the header above itemPosition, or -1 when it has none.
     */
    abstract fun getHeaderPositionForItem(itemPosition: Int): Int

    /**
     * Binds the header row at position into the holder from onCreateHeaderViewHolder; the
     * decorator calls it only when the pinned header's position changes.
     */
    abstract fun onBindHeaderViewHolder(viewHolder: SVH, position: Int)

    /**
     * Called once per decorator; that one holder is reused for every header it draws.
     */
    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): SVH
}
