/*
 * Stand-in for the OneTrust publishers SDK (not served here): getInstance gives the intent of the
 * consent (preference centre) screen for the given script URL and domain id; the screen is the
 * stand-in OTConsentActivity.
 */
package com.onetrust.otpublisherssdk;

import android.content.Context;
import android.content.Intent;

public class OTPublishersSDK {

    public static final String EXTRA_STORAGE_URL = "onetrust.storage_url";
    public static final String EXTRA_DOMAIN_ID = "onetrust.domain_id";

    private final Context context;

    public OTPublishersSDK(Context context) {
        this.context = context;
    }

    public Intent getInstance(String storageUrl, String domainId) {
        Intent intent = new Intent(context, OTConsentActivity.class);
        intent.putExtra(EXTRA_STORAGE_URL, storageUrl);
        intent.putExtra(EXTRA_DOMAIN_ID, domainId);
        return intent;
    }
}
