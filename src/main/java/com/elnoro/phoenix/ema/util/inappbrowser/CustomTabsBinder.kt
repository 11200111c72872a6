/*
 * Holds a connection to the Custom Tabs service of the browser that CustomTabsHelper picks, and
 * warms that browser up once the service connects. bind does nothing while a client is held.
 * unbind releases the service and clears both the client and the session. launch needs no binding:
 * it pins the intent to the chosen package, or hands off to the fallback when no browser supports
 * Custom Tabs.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

class CustomTabsBinder : ServiceConnectionCallback {
    private var client: CustomTabsClient? = null
    private var session: CustomTabsServiceConnection? = null
    private var listener: ConnectionListener? = null


    interface FallbackLauncher {
        fun openFallback(activity: Activity, uri: Uri, title: String)
    }

    interface ConnectionListener {
        fun onConnected()
        fun onDisconnected()
    }

    override fun onServiceDisconnected() {
        client = null
        listener?.onDisconnected()
    }

    override fun onServiceConnected(client: CustomTabsClient) {
        this.client = client
        // warmup asks the browser to preload so the first tab opens sooner.
        this.client!!.warmup(0L)
        listener?.onConnected()
    }

    /**
     * If no browser supports Custom Tabs, nothing is bound and the client stays null.
     */
    fun bind(activity: Activity) {

        //If already bound, just exit quickly
        if (client != null) {
            return
} else
            //Use the Chrome Protocol by default, and return if not found already
            //Exit quietly if not found.
            CustomTabsHelper.getPackageNameToUse(activity)?.let {
                session = ConnectionHandler(this)
                CustomTabsClient.bindCustomTabsService(activity, it, session as ConnectionHandler)
            }
    }



    /**
     * Clears state only when a session exists, so a second call does nothing.
     */
    fun unbind(activity: Activity) {
        session?.let {
            activity.unbindService(it)
            client = null
            session = null
        }

    }


    companion object {
        /**
         * When getPackageNameToUse returns null and fallback is also null, the call does nothing.
         */
        fun launch(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri,  fallback: FallbackLauncher?, title: String) {
         CustomTabsHelper.getPackageNameToUse(activity)?.let {
                        customTabsIntent.intent.setPackage(it)
                         customTabsIntent.launchUrl(activity, uri)
                    } ?: fallback?.openFallback(activity, uri, title)
        }
    }
}
