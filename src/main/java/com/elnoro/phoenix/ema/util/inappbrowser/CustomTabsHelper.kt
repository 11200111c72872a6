/*
 * Picks the browser package used for Custom Tabs and caches the answer for the life of the
 * process. It asks the package manager for every activity that can view a plain http URL, keeps
 * those whose package also exposes the Custom Tabs service, and then chooses among them by fixed
 * rules. hasSpecializedHandler tells whether an app has claimed specific URLs, which decides
 * whether the user's default browser is used.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

/**
 * Helper class for Custom Tabs.
 */

object CustomTabsHelper {
    private const val logTag = "CustomTabsHelper"
    private const val chromePackage = "com.android.chrome"
    private const val chromeBetaPackage = "com.chrome.beta"
    private const val chromeDevPackage = "com.chrome.dev"
    private const val chromeStablePackage = "com.google.android.apps.chrome"
    private const val customTabsServiceAction = "android.support.customtabs.action.CustomTabsService"


    /**
     * Once a non-null package is stored it is returned without querying again; a null result is
     * worked out again on the next call.
     */
    private var cachedPackage: String? = null

    /**
     * True only when some handler declares a filter with at least one data authority and one data
     * path and has activity info, that is, an app bound to particular URLs rather than a general
     * browser. Runtime errors are logged and treated as false.
     */
    private fun hasSpecializedHandler(context: Context, intent: Intent): Boolean {

        try {
            val handlers = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)

            if (handlers == null || handlers.size == 0) {
                return false
            }

            handlers.forEach {
                val filter = it.filter
                val noFilter = filter == null
                val noAuthority = filter != null && filter.countDataAuthorities() == 0
                val noPath = filter != null && filter.countDataPaths() == 0
                val noActivityInfo = it.activityInfo == null

                if (!(noFilter || noAuthority || noPath || noActivityInfo)) {
                    return true
                }
            }
        } catch (exception: RuntimeException) {
            LogEntriesService.logError(logTag, "Failed to Get Specialized Handlers for Chrome Tabs.", exception.message.toString())
        }

        return false
    }

    fun getPackageNameToUse(context: Context): String? {
        if (cachedPackage != null) {
            return cachedPackage
        }

        val pm = context.packageManager

        // A generic http URL matches every installed browser but no app that handles only
        // particular sites.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultActivity = pm.resolveActivity(activityIntent, 0)
        val defaultHandler = defaultActivity?.activityInfo?.packageName
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = mutableListOf<String>()


        // A browser counts only if an intent for the Custom Tabs service action, limited to its
        // package, resolves to a service.
        resolvedActivityList.forEach {


            val serviceIntent = Intent()
            serviceIntent.action = customTabsServiceAction
            serviceIntent.setPackage(it.activityInfo.packageName)

            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(it.activityInfo.packageName)
            }
        }

        // One candidate wins at once. Otherwise the default handler is used if it supports Custom
        // Tabs and no app claims particular URLs; for example, with Chrome and another browser set
        // as default, the other browser is chosen. Failing that, the Chrome packages are tried in
        // the listed order, and else keeps cachedPackage, which is still null here.
        cachedPackage = when {
            packagesSupportingCustomTabs.isEmpty() -> null
            packagesSupportingCustomTabs.size == 1 -> packagesSupportingCustomTabs[0]
            !TextUtils.isEmpty(defaultHandler) && !hasSpecializedHandler(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultHandler) -> defaultHandler
            packagesSupportingCustomTabs.contains(chromePackage) -> chromePackage
            packagesSupportingCustomTabs.contains(chromeBetaPackage) -> chromeBetaPackage
            packagesSupportingCustomTabs.contains(chromeDevPackage) -> chromeDevPackage
            packagesSupportingCustomTabs.contains(chromeStablePackage) -> chromeStablePackage
            else -> cachedPackage
        }
        return cachedPackage
    }


}
