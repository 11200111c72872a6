/*
 * Stand-in for RxBilling (not served here; the code's minified h.b.a.a.b): Play Billing as Rx
 * streams. Subscriptions owned, listings of subscription products, a purchase flow and its
 * results.
 */
package com.gen.rxbilling.client;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

public interface RxBilling {

    /** The subscriptions the user owns. */
    Single<List<Purchase>> getSubscriptions();

    /** The store listings of the given subscription product ids. */
    Single<List<SkuDetails>> getSubscriptionSkuDetails(List<String> ids);

    /** Starts the purchase flow; its end arrives on observeUpdates. */
    Completable launchFlow(Activity activity, BillingFlowParams params);

    /** How each purchase flow ended. */
    Flowable<PurchasesUpdate> observeUpdates();
}
