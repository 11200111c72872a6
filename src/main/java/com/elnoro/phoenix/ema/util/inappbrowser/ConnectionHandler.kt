package com.elnoro.phoenix.ema.util.inappbrowser

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import java.lang.ref.WeakReference

/**
 * Forwards the Custom Tabs service connection to a callback, held weakly so the connection does
 * not keep it alive.
 */
class ConnectionHandler(callback: ServiceConnectionCallback) : CustomTabsServiceConnection() {
    /**
     * The callback may be collected while connected; both events are then dropped.
     */
    private val callback = WeakReference(callback)

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        callback.get()?.onServiceConnected(client)
    }

    /**
     * name may be null here, unlike on connect.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        callback.get()?.onServiceDisconnected()
    }
}
