package com.elnoro.phoenix.ema.util.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Shows an HTML5 video full screen: the page layout (nonVideoLayout) is hidden and the video view
 * the WebView hands over is put into videoLayout, until the video leaves full screen or back is
 * pressed (after the MIT-licensed VideoEnabledWebChromeClient by cprcrack).
 */
open class VideoEnabledWebChromeClient(
    private val nonVideoLayout: View,
    private val videoLayout: ViewGroup
) : WebChromeClient() {

    interface ToggledFullscreenListener {
        fun toggledFullscreen(fullscreen: Boolean)
    }

    private var isVideoFullscreen = false
    private var videoViewContainer: View? = null
    private var videoViewCallback: CustomViewCallback? = null
    private var toggledFullscreenCallback: ToggledFullscreenListener? = null

    fun isVideoFullscreen(): Boolean = isVideoFullscreen

    fun setOnToggledFullscreen(callback: ToggledFullscreenListener) {
        toggledFullscreenCallback = callback
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (isVideoFullscreen) {
            // Only one full-screen view at a time: the new one is refused.
            callback.onCustomViewHidden()
            return
        }
        isVideoFullscreen = true
        videoViewContainer = view
        videoViewCallback = callback

        // INVISIBLE keeps the page in the layout, so it returns unchanged when the video closes.
        nonVideoLayout.visibility = View.INVISIBLE
        videoLayout.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        videoLayout.visibility = View.VISIBLE

        // The listener is told only after the video view is on screen.
        toggledFullscreenCallback?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        // Hiding when not in full screen does nothing, so a repeat call or a stray back changes
        // nothing.
        if (!isVideoFullscreen) return

        videoLayout.visibility = View.INVISIBLE
        videoLayout.removeView(videoViewContainer)
        nonVideoLayout.visibility = View.VISIBLE

        // The WebView is told only after the video view is removed and the page shown again.
        videoViewCallback?.onCustomViewHidden()

        // Reset after the callback, so the next onShowCustomView is accepted.
        isVideoFullscreen = false
        videoViewContainer = null
        videoViewCallback = null

        toggledFullscreenCallback?.toggledFullscreen(false)
    }

    /**
     * Leaves full screen on back.
     * @return true when back was used to leave full screen
     */
    fun onBackPressed(): Boolean {
        return if (isVideoFullscreen) {
            onHideCustomView()
            true
        } else {
            false
        }
    }
}
