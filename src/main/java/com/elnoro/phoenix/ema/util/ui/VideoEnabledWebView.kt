package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * A WebView whose HTML5 videos can go full screen through a VideoEnabledWebChromeClient
 * (after the MIT-licensed VideoEnabledWebView by cprcrack).
 */
open class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var videoEnabledWebChromeClient: VideoEnabledWebChromeClient? = null

    /**
     * True while a video of this page is shown full screen.
     */
    fun isVideoFullscreen(): Boolean = videoEnabledWebChromeClient?.isVideoFullscreen() == true

    override fun setWebChromeClient(client: WebChromeClient?) {
        // Any other client, or null, clears the reference, so isVideoFullscreen then reports
        // false.
        videoEnabledWebChromeClient = client as? VideoEnabledWebChromeClient
        super.setWebChromeClient(client)
    }
}
