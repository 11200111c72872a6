/*
 * Stand-in for the Qualtrics Digital SDK (not served here). initialize keeps the brand, zone and
 * intercept ids; evaluateTargetingLogic answers from the properties set before it: targeting passes
 * once initialize has run and the "market" property is set, and the survey URL is the survey page
 * URL given to initialize with the intercept, brand and zone ids and the properties as query
 * parameters. Impressions and clicks are logged.
 */
package com.qualtrics.digital;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class Qualtrics {

    private static final Qualtrics INSTANCE = new Qualtrics();

    public final Properties properties = new Properties();

    private volatile boolean initialized;
    private String brandId;
    private String zoneId;
    private String interceptId;
    private String surveyBaseUrl;

    private Qualtrics() {
    }

    public static Qualtrics instance() {
        return INSTANCE;
    }

    public void initialize(String brandId, String zoneId, String interceptId, String surveyBaseUrl, Context context) {
        this.brandId = brandId;
        this.zoneId = zoneId;
        this.interceptId = interceptId;
        this.surveyBaseUrl = surveyBaseUrl;
        this.initialized = true;
        Log.i("Qualtrics", "initialized " + brandId + "/" + zoneId + "/" + interceptId);
    }

    public void evaluateTargetingLogic(IQualtricsCallback callback) {
        String market = properties.getString("market");
        boolean passed = initialized && market != null && !market.isEmpty();
        String url = null;
        if (passed) {
            Uri.Builder builder = Uri.parse(surveyBaseUrl).buildUpon()
                    .appendQueryParameter("intercept", interceptId)
                    .appendQueryParameter("brand", brandId)
                    .appendQueryParameter("zone", zoneId);
            for (java.util.Map.Entry<String, String> entry : properties.asMap().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        // The callback runs before evaluateTargetingLogic returns, on the caller's thread, whereas
        // the real SDK answers later.
        callback.run(new TargetingResult(passed, url));
    }
}
