/*
 * Opens URLs in a styled Custom Tab with the page title shown and slide animations, and falls back
 * to DefaultFallbackLauncher when no browser supports Custom Tabs. bind and unbind forward to one
 * shared CustomTabsBinder, so an activity that binds should also unbind.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.kansascity.redzone.R

object InAppBrowser {

    /**
     * Set only inside open, so reading it before the first open throws because it is lateinit.
     */
    lateinit var customTabsIntent: CustomTabsIntent
    @SuppressLint("StaticFieldLeak")
    private val connection = CustomTabsBinder()

    private fun buildCustomTabsIntent(context: Context) {
        val builder = CustomTabsIntent.Builder()

        builder.enableUrlBarHiding()
        builder.addDefaultShareMenuItem()
        builder.setShowTitle(true)
        builder.setStartAnimations(context, R.anim.slide_up, R.anim.no_change)
        builder.setExitAnimations(context, R.anim.no_change, R.anim.slide_down)

        customTabsIntent = builder.build()
    }

    fun bind(activity: Activity) {
        connection.bind(activity)
    }

    /**
     * Builds the intent again on every call. The context must be an Activity, or the cast throws.
     */
    fun open(url: String, context: Context, title: String = "") {
        buildCustomTabsIntent(context)
        CustomTabsBinder.launch(context as Activity, customTabsIntent, Uri.parse(url), DefaultFallbackLauncher(), title)
    }

    fun unbind(activity: Activity) {
        connection.unbind(activity)
    }
}
