/*
 * Stand-in for the Google Play store behind Play Billing (not served here). It answers as a store
 * where this user has paid for nothing:
 *  - owned purchases: none, unless a test's own call sets one (setPurchaseForTest);
 *  - product listings: the products configured for the store, read once from a JSON array of
 *    SkuDetails objects (productId, type, price, title, subscriptionPeriod, introductoryPrice...)
 *    at the path in the system property "billing.catalog", by default
 *    stubs/data/subscribe/play-products.json under the working directory; no file, no products;
 *  - a purchase flow: ends with the user backing out unpaid, unless a test's own call approved the
 *    next purchase (approveNextPurchaseForTest); the approved purchase is then owned.
 */
package com.android.billingclient.api;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlayStoreStandIn {
    public static final String CATALOG_PROPERTY = "billing.catalog";
    private static final String DEFAULT_CATALOG = "stubs/data/subscribe/play-products.json";

    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static Purchase approvedNextPurchase;
    private static List<SkuDetails> catalog;

    private PlayStoreStandIn() {
    }

    /** The purchases the user owns (none unless a test set one). */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(ownedPurchases);
    }

    /** The configured listings of the given product ids, in the catalog's order. */
    public static synchronized List<SkuDetails> getSkuDetails(List<String> skus, String skuType) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : catalog()) {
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

    /** Test only: back to a store with no purchases; the catalog is read again on next use. */
    public static synchronized void resetForTest() {
        ownedPurchases.clear();
        approvedNextPurchase = null;
        catalog = null;
    }

    private static List<SkuDetails> catalog() {
        if (catalog == null) {
            catalog = readCatalog();
        }
        return catalog;
    }

    private static List<SkuDetails> readCatalog() {
        File file = new File(System.getProperty(CATALOG_PROPERTY, DEFAULT_CATALOG));
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        try {
            JSONArray items = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            List<SkuDetails> result = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                result.add(new SkuDetails(items.getJSONObject(i).toString()));
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable billing catalog " + file, e);
        }
    }
}
