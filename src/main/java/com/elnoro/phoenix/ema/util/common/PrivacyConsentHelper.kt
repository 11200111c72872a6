/*
 * Gets the OneTrust consent screen as an Intent from OTPublishersSDK.getInstance, with the same
 * script location and domain ID in both methods. One method starts it for a result under the
 * caller's request code. The other only checks whether some activity on the device can handle it.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import com.onetrust.otpublisherssdk.OTPublishersSDK

object PrivacyConsentHelper {

    fun showPrivacyPreferences(context: Activity, requestCode: Int) {
        val url = "https://cdn.cookielaw.org/scripttemplates/otSDKStub.js";
        val domainId = "YOUR_ONETRUST_DOMAIN_ID"
        val sdkInstance = OTPublishersSDK(context).getInstance(url, domainId)
        context.startActivityForResult(sdkInstance, requestCode)
    }

    /**
     * Builds the same instance as showPrivacyPreferences and reports whether an activity resolves
     * it.
     */
    fun canResolveConsentIntent(context: Context): Boolean {
        val url = "https://cdn.cookielaw.org/scripttemplates/otSDKStub.js";
        val domainId = "YOUR_ONETRUST_DOMAIN_ID"
        val sdkInstance = OTPublishersSDK(context).getInstance(url, domainId)
        return sdkInstance.resolveActivity(context.packageManager) != null
    }
}
