package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.view.fragment.SectionFragment

/**
 * The section list's layout manager: a smooth scroll brings the target row to the middle of the
 * list, and every scroll reports the scroll depth to the fragment.
 */
class CenterLayoutManager(
        context: Context,
        private val listener: SectionFragment.SectionFragmentListener,
        private val fragment: SectionFragment
) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // A fresh scroller per call; targetPosition must be set before startSmoothScroll.
        val smoothScroller = CenterSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Scroll depth is reported once the list comes to rest.
        if (state == RecyclerView.SCROLL_STATE_IDLE && fragment.isAdded) {
            fragment.calculateScrollPercentage()
        }
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * Moves the view's centre onto the box's centre whatever snapPreference asks. E.g. box
         * 0..1000 and view 100..300 give 500 − 200 = 300 px.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

        /**
         * 100 ms per inch; at 480 dpi that is about 0.21 ms per pixel.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi

        companion object {
            private const val MILLISECONDS_PER_INCH = 100f
        }
    }
}
