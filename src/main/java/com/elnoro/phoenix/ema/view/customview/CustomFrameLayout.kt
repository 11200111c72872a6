package com.elnoro.phoenix.ema.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A FrameLayout that tells its listeners whenever its own visibility changes (used for the
 * adhesion ad container, so the story content can make room for the ad).
 */
class CustomFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface VisibilityChangedListener {
        fun visibilityChanged(visibility: Int)
    }

    private val visibilityListeners = mutableListOf<VisibilityChangedListener>()

    fun addOnVisibilityChangedListener(listener: VisibilityChangedListener) {
        // A listener added twice is kept once, so it hears each change once.
        if (!visibilityListeners.contains(listener)) visibilityListeners.add(listener)
    }

    fun removeOnVisibilityChangedListener(listener: VisibilityChangedListener) {
        visibilityListeners.remove(listener)
    }

    override fun setVisibility(visibility: Int) {
        // Compared before super, so setting the current visibility again notifies nobody.
        val changed = visibility != getVisibility()
        super.setVisibility(visibility)
        if (changed) {
            // Iterates a copy, so a listener may remove itself during the callback.
            visibilityListeners.toList().forEach { it.visibilityChanged(visibility) }
        }
    }
}
