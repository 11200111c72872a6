package com.elnoro.phoenix.ema.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.isLandscape
import com.elnoro.phoenix.ema.util.common.isTablet

/**
 * The layout of the main map activity.
 */
class MainStageAreaView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    /**
     * Retrieves the heights of a Drawable in its native and view form. This is used to determine
     * scale factor during measurement. This can be considered a convenience class designed to encapsulate
     * potentially awkward parameter passing.
     * @param drawable The Drawable containing the image
     * @param widthMeasureSpec The Width measure specification
     * @param heightMeasureSpec The height measure specification
     */
    private fun measureInfo(drawable: Drawable, widthMeasureSpec: Int, heightMeasureSpec: Int): MeasureInfo {
        // Arguments follow MeasureInfo's order: intrinsic width and height, then height before width
        // for both size and mode.
        return MeasureInfo(
            drawable.intrinsicWidth, drawable.intrinsicHeight,
            MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getMode(widthMeasureSpec)
        )
    }

    /**
     * Measures and sets the dimensions of the view so if and only if one dimension is exactly provide
     * and the other is not, the view will use that criteria as the base value before scaling to match
     * aspect of the view
     * @param widthMeasureSpec The default width of this view
     * @param heightMeasureSpec The default height of this view
     */
    private fun measureScaledDimensions(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable
        if (drawable != null) {
            val info = measureInfo(drawable, widthMeasureSpec, heightMeasureSpec)
            // Only when exactly one dimension is fixed is the other derived; if both or neither
            // are exact, the measurement from onMeasure stays.
            if (info.heightMode == MeasureSpec.EXACTLY && info.widthMode != MeasureSpec.EXACTLY) {
                // Width is heightSize times intrinsicWidth over intrinsicHeight; with heightSize
                // 600 and a 400x800 drawable this gives 300. A drawable with zero intrinsic height
                // throws on division.
                val width = info.heightSize * info.intrinsicWidth / info.intrinsicHeight
                setMeasuredDimension(width, info.heightSize)
            } else if (info.widthMode == MeasureSpec.EXACTLY && info.heightMode != MeasureSpec.EXACTLY) {
                // Height is widthSize times intrinsicHeight over intrinsicWidth; with widthSize
                // 500 and a 1000x500 drawable this gives 250. A drawable with zero intrinsic
                // width throws on division.
                val height = info.widthSize * info.intrinsicHeight / info.intrinsicWidth
                setMeasuredDimension(info.widthSize, height)
            }
        }
    }

    /**
     * Fits the imageView to match the view exactly over top of the backgroundView
     * @param backgroundWidth The width of the background image
     * @param backgroundHeight The height of the background image
     */
    fun fitToDrawableWidth(backgroundWidth: Int, backgroundHeight: Int) {
        // First cut off case where the image is for some reason not loaded
        if (drawable == null) {
            return
        }

        // If our image is in portrait mode, we need to shrink this image down (zoom-out) otherwise, portion will hang off the side
        // We change the scale type and then the layout parameters to use it. We then tell the measures we give you the display
        if (backgroundHeight > backgroundWidth) {
            // Applies only when the background is taller than wide; for landscape or square
            // backgrounds the scale type and layout are left as they are.
            scaleType = ScaleType.FIT_CENTER
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Width is set to the drawable's intrinsic width while the height from the last
            // measure pass is kept.
            setMeasuredDimension(drawable.intrinsicWidth, measuredHeight)
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        var ic: InputConnection? = super.onCreateInputConnection(outAttrs)
        if (ic != null) {
            ic = InputConnectionWrapper(ic, true)
        }
        return ic
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Determine the measured width based on whether we are in landscape mode for map only
        val activity = context as AppCompatActivity
        // Only landscape replaces the measured width; in portrait the size from super.onMeasure is
        // used before the scaled pass below.
        if (activity.isLandscape()) {

            // Need to handle tablets differently so our map doesn't overlap our info window or menu
            if (activity.isTablet()) {
                val screenWidth = AndroidCommons.getScreenWidth(context)
                val requiredWidth = AndroidCommons.getClampedScreenWidth(context)
                // Tablets get the screen width minus the clamped width, leaving that strip free
                // for the info window or menu.
                setMeasuredDimension((screenWidth - requiredWidth).toInt(), measuredHeight)
            } else {
                // Take up full height if in landscape in phone
                setMeasuredDimension(AndroidCommons.getScreenHeight(context), measuredHeight)
            }
        }

        // This method sets the dimensions
        measureScaledDimensions(widthMeasureSpec, heightMeasureSpec)
    }
}
