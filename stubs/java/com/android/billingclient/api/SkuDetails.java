/*
 * Stand-in for Google Play Billing's SkuDetails (not served here): a product's store listing
 * (id, type, price, title, period), read from its JSON as the store configured it.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    /** The formatted price, with its currency sign. */
    public String getPrice() {
        return parsedJson.optString("price");
    }

    public String getTitle() {
        return parsedJson.optString("title");
    }

    public String getDescription() {
        return parsedJson.optString("description");
    }

    /** ISO 8601 period, e.g. P1M; empty for a one-time product. */
    public String getSubscriptionPeriod() {
        return parsedJson.optString("subscriptionPeriod");
    }

    /** The formatted introductory price; empty when the product has none. */
    public String getIntroductoryPrice() {
        return parsedJson.optString("introductoryPrice");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SkuDetails)) return false;
        return originalJson.equals(((SkuDetails) o).originalJson);
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
