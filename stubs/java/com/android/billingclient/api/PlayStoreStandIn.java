/*
 * Stand-in for the Google Play store behind Play Billing (not served here). It answers as a store
 * where this user has paid for nothing:
 *  - owned purchases: none, unless a test's own call sets one (setPurchaseForTest);
 *  - product listings: the products the served config offers (its subscriptions.products), read
 *    once from the config file at the path in the system property "billing.config", by default
 *    stubs/data/config/config.json under the working directory: each product's productId, as a
 *    subscription, with the config's price; no file, no products;
 *  - a purchase flow: ends with the user backing out unpaid, unless a test's own call approved the
 *    next purchase (approveNextPurchaseForTest); the approved purchase is then owned.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlayStoreStandIn {
    public static final String CONFIG_PROPERTY = "billing.config";
    private static final String DEFAULT_CONFIG = "stubs/data/config/config.json";

    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static Purchase approvedNextPurchase;
    private static List<SkuDetails> listings;

    private PlayStoreStandIn() {
    }

    /** The purchases the user owns (none unless a test set one). */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(ownedPurchases);
    }

    /** The configured listings of the given product ids, in the config's order. */
    public static synchronized List<SkuDetails> getSkuDetails(List<String> skus, String skuType) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : listings()) {
            String type = details.getType();
            boolean typeMatches = type.isEmpty() || type.equals(skuType);
            if (typeMatches && skus.contains(details.getSku())) {
                result.add(details);
            }
        }
        return result;
    }

    /**
     * Runs the purchase flow for a product. Returns the purchase when a test approved one,
     * otherwise null: the user left the flow without paying.
     */
    public static synchronized Purchase runPurchaseFlow(BillingFlowParams params) {
        // params is ignored: the approved purchase comes back whatever product the flow was for,
        // whereas Play sells the product the flow was started with.
        Purchase purchase = approvedNextPurchase;
        approvedNextPurchase = null;
        if (purchase != null) {
            ownedPurchases.add(purchase);
        }
        return purchase;
    }

    /** Test only: the user owns this purchase from now on. */
    public static synchronized void setPurchaseForTest(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** Test only: the next purchase flow ends paid, with this purchase. */
    public static synchronized void approveNextPurchaseForTest(Purchase purchase) {
        approvedNextPurchase = purchase;
    }

    /** Test only: back to a store with no purchases; the config is read again on next use. */
    public static synchronized void resetForTest() {
        ownedPurchases.clear();
        approvedNextPurchase = null;
        listings = null;
    }

    private static List<SkuDetails> listings() {
        if (listings == null) {
            listings = readListings();
        }
        return listings;
    }

    private static List<SkuDetails> readListings() {
        File file = new File(System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG));
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject subscriptions = config.optJSONObject("subscriptions");
            JSONArray products = subscriptions == null ? null : subscriptions.optJSONArray("products");
            List<SkuDetails> result = new ArrayList<>();
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                JSONObject listing = new JSONObject()
                        .put("productId", product.optString("productId"))
                        .put("type", BillingClient.SkuType.SUBS)
                        .put("price", product.optString("price"))
                        .put("subscriptionPeriod", product.optString("subscriptionPeriod"));
                result.add(new SkuDetails(listing.toString()));
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable served config " + file, e);
        }
    }
}
