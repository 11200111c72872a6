package com.elnoro.phoenix.ema.util.inappbrowser

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the page in the app's own WebViewActivity when no Custom Tabs browser is installed.
 */
class DefaultFallbackLauncher : CustomTabsBinder.FallbackLauncher {
    override fun openFallback(activity: Activity, uri: Uri, title: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        // The extra keys come from WebViewActivity, so sender and reader share them. The URI is
        // passed as a string.
        intent.putExtra(WebViewActivity.getUrlExtraKey(), uri.toString())
        intent.putExtra(WebViewActivity.getTitleExtraKey(), title)
        activity.startActivity(intent)
    }
}
