/*
 * Stand-in for RxBilling's BillingClientFactory (not served here): connects RxBilling to the
 * store. Here the store is the in-process PlayStoreStandIn, so it only keeps the app context.
 */
package com.gen.rxbilling.connection;

import android.content.Context;

public class BillingClientFactory {
    private final Context context;

    public BillingClientFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
