/*
 * Feeds every intercepted touch to a GestureDetector and never claims the event, so scrolling and
 * the row views still receive it. A tap is reported from onInterceptTouchEvent when the detector
 * reports a single tap up. A long press is reported from the detector's callback, which finds the
 * row under the press by itself.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on the rows of a RecyclerView into row clicks with the row's adapter
 * position (RecyclerView.NO_POSITION when the row is being removed).
 */
class RecyclerTouchListener(
        context: Context?,
        private val recyclerView: RecyclerView?,
        private val clickListener: ClickListener?
) : RecyclerView.OnItemTouchListener {

    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes gestureDetector.onTouchEvent return true on the lifting touch,
        // which is the signal onInterceptTouchEvent uses to report the tap.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView?.findChildViewUnder(e.x, e.y) ?: return
            clickListener?.onLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false leaves the event to the RecyclerView and its children, so onTouchEvent
        // here is never called.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
