/*
 * Image span that centres its drawable vertically in the line and makes the line's font metrics
 * tall enough for it. getSize records the text descent and the extra height in fields, and draw
 * reads them to place the drawable, so draw depends on an earlier getSize call on the same span.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class VerticalImageSpan(
    drawable: Drawable,
    verticalAlignment: Int = ALIGN_BOTTOM
) : ImageSpan(drawable, verticalAlignment) {


    /**
     * Held weakly so the drawable can be collected; the getter fetches it again from ImageSpan
     * once it is cleared.
     */
    private var cachedDrawable: WeakReference<Drawable>? = null

    private val resolvedDrawable: Drawable
        get() {
            var d = cachedDrawable?.get()
            if (d == null) {
                d = super.getDrawable()
                cachedDrawable = WeakReference(d)
            }
            return d!!
        }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val drawable = getDrawable()
        canvas.save()
        // The drawable is moved to the span, spanning the ascent to descent that getSize set.
        canvas.translate(x, (y - drawable.bounds.bottom + extraHeight / 2 + savedDescent).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    private var savedDescent = 0
    private var extraHeight = 0
    // Stretches the line metrics so the drawable fits, splitting the extra height evenly
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fmi: Paint.FontMetricsInt?
    ): Int {
        val drawable = resolvedDrawable
        val rect = drawable.bounds
        if (fmi != null) {
            // The saved values change only when the drawable is at least as tall as the text;
            // otherwise the ones from an earlier call stay. With a bounds bottom of 40, ascent -28
            // and descent 8, extra is 4, so descent becomes 10 and ascent -30, a 40-pixel line.
            if( rect.bottom - (fmi.descent - fmi.ascent) >= 0) {
                savedDescent = fmi.descent
                extraHeight =
                    rect.bottom - (fmi.descent - fmi.ascent)
            }
            fmi.descent = extraHeight/2 + savedDescent
            fmi.bottom = extraHeight / 2 + savedDescent


            fmi.ascent = -rect.bottom + extraHeight / 2 + savedDescent
            fmi.top = fmi.ascent

        }
        // The span is as wide as the drawable's right bound.
        return rect.right
    }


}
