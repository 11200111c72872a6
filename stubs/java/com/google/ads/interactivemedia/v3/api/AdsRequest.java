/*
 * Stand-in for the Google IMA SDK (not served here): an ad request (VAST tag URL, display
 * container and extra parameters).
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdsRequest {
    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    AdsRequest() {
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public void setExtraParameter(String key, String value) {
        // This stub stores the parameter but never reads it, because no request is ever sent.
        extraParameters.put(key, value);
    }
}
