/*
 * Pins a group header over a RecyclerView by drawing a detached view holder, not a list child, in
 * onDrawOver on every frame. The decorator creates one header holder from the adapter when it is
 * first needed and keeps it. It binds that holder again only when the header position for the top
 * row changes, or when the data observer registered by attachToRecyclerView resets the bound
 * position. Each draw measures and lays out the holder against the parent, then moves it up when
 * the next header row overlaps it.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the group at the top of the list over the list, pushed up by the next
 * group's header as that one arrives.
 */
class MccStickyHeaderItemDecorator(private val adapter: MccStickyAdapter<*, *>) : RecyclerView.ItemDecoration() {

    /**
     * Only compared against in attachToRecyclerView; drawing uses the parent passed to onDrawOver.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Created on first draw and reused for every later header; it is never added to the
     * RecyclerView's children.
     */
    private var headerHolder: RecyclerView.ViewHolder? = null
    /**
     * The adapter position the holder currently shows; NO_POSITION forces a rebind on the next
     * draw.
     */
    private var boundHeaderPosition = RecyclerView.NO_POSITION
    private var observing = false

    /**
     * Ties the decorator to recyclerView: from now on the pinned header is bound again whenever
     * the adapter's data changes. The caller still adds the decorator with addItemDecoration.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        if (this.recyclerView === recyclerView) return
        this.recyclerView = recyclerView
        // The observer is registered at most once, even if the decorator is later attached to
        // another RecyclerView; each notification it handles only drops the cached binding.
        if (!observing) {
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    boundHeaderPosition = RecyclerView.NO_POSITION
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    boundHeaderPosition = RecyclerView.NO_POSITION
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    boundHeaderPosition = RecyclerView.NO_POSITION
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    boundHeaderPosition = RecyclerView.NO_POSITION
                }
            })
            observing = true
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // Child 0 is the topmost laid-out row; with no children nothing is drawn.
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        // A row that is being removed or is not yet bound has no adapter position, so no header is
        // drawn for that frame.
        if (topPosition == RecyclerView.NO_POSITION) return
        val headerPosition = adapter.getHeaderPositionForItem(topPosition)
        if (headerPosition < 0) return

        // The star projection cannot accept a holder, so the cast lets the holder created here be
        // passed back to onBindHeaderViewHolder; this holds as long as the adapter binds the same
        // SVH type it creates.
        val typedAdapter = adapter as MccStickyAdapter<RecyclerView.ViewHolder, *>
        val holder = headerHolder ?: typedAdapter.onCreateHeaderViewHolder(parent).also { headerHolder = it }
        if (boundHeaderPosition != headerPosition) {
            typedAdapter.onBindHeaderViewHolder(holder, headerPosition)
            boundHeaderPosition = headerPosition
        }
        val header = holder.itemView
        // Must run before header.height is read below, because a new holder has height 0 until it
        // is laid out.
        measure(parent, header)

        // The next group's header pushes the pinned one up as it reaches the top.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && position > topPosition &&
                    adapter.getHeaderPositionForItem(position) == position) {
                // For example, with a 60 px header and the next header row at top 40, offset is 40
                // - 60 = -20, so the pinned header's bottom meets the incoming one; at top 0 or at
                // 60 and below it, there is no shift.
                if (child.top in 1 until header.height) offset = child.top - header.height
                // Only the first header row below the top row matters.
                break
            }
        }
        // Saving and restoring the canvas keeps the translation from reaching anything drawn on
        // the canvas afterwards.
        canvas.save()
        canvas.translate(0f, offset.toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    private fun measure(parent: ViewGroup, header: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // UNSPECIFIED lets a WRAP_CONTENT header take its natural height, whatever the list's
        // height is.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        // A header without layout params fills the parent's width minus its horizontal padding and
        // wraps its height.
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight,
                header.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom,
                header.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        header.measure(childWidth, childHeight)
        // Laid out at 0,0; its place on screen comes only from the canvas translation in
        // onDrawOver.
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }
}
