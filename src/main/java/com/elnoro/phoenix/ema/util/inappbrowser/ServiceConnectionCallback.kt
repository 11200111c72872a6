package com.elnoro.phoenix.ema.util.inappbrowser

import androidx.browser.customtabs.CustomTabsClient

/**
 * Told when the Custom Tabs service connects or disconnects.
 */
interface ServiceConnectionCallback {
    /**
     * Called through ConnectionHandler only while the callback is still reachable.
     */
    fun onServiceConnected(client: CustomTabsClient)
    fun onServiceDisconnected()
}
