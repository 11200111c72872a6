/*
 * Stand-in for RxBilling's implementation (not served here), over the in-process
 * PlayStoreStandIn: no purchases, the configured listings, and a purchase flow that ends unpaid
 * unless a test approved a purchase.
 */
package com.gen.rxbilling.client;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gen.rxbilling.connection.BillingClientFactory;

import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public class RxBillingImpl implements RxBilling {
    /**
     * This factory is kept but never used here, while the library reaches Play Billing through it.
     */
    private final BillingClientFactory billingFactory;
    private final FlowableProcessor<PurchasesUpdate> updates = PublishProcessor.<PurchasesUpdate>create().toSerialized();

    public RxBillingImpl(BillingClientFactory billingFactory) {
        this.billingFactory = billingFactory;
    }

    @Override
    public Single<List<Purchase>> getSubscriptions() {
        return Single.fromCallable(PlayStoreStandIn::getOwnedPurchases);
    }

    @Override
    public Single<List<SkuDetails>> getSubscriptionSkuDetails(List<String> ids) {
        return Single.fromCallable(() -> PlayStoreStandIn.getSkuDetails(ids, BillingClient.SkuType.SUBS));
    }

    @Override
    public Completable launchFlow(Activity activity, BillingFlowParams params) {
        return Completable.fromAction(() -> {
            Purchase purchase = PlayStoreStandIn.runPurchaseFlow(params);
            if (purchase != null) {
                updates.onNext(new PurchasesUpdate.Success(BillingClient.BillingResponseCode.OK,
                        Collections.singletonList(purchase)));
            } else {
                // Every unpaid flow ends as Canceled with USER_CANCELED, so this stub never emits
                // Failed.
                updates.onNext(new PurchasesUpdate.Canceled(BillingClient.BillingResponseCode.USER_CANCELED,
                        Collections.<Purchase>emptyList()));
            }
        });
    }

    @Override
    public Flowable<PurchasesUpdate> observeUpdates() {
        return updates;
    }
}
