/*
 * Stand-in for RxBilling's PurchasesUpdate (not served here): how a purchase flow ended, with the
 * Play response code and the purchases it produced.
 */
package com.gen.rxbilling.client;

import com.android.billingclient.api.Purchase;

import java.util.List;

public abstract class PurchasesUpdate {
    private final int code;
    private final List<Purchase> purchases;

    PurchasesUpdate(int code, List<Purchase> purchases) {
        this.code = code;
        this.purchases = purchases;
    }

    public int getCode() {
        return code;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    /** The user paid; purchases holds what was bought. */
    public static final class Success extends PurchasesUpdate {
        public Success(int code, List<Purchase> purchases) {
            super(code, purchases);
        }
    }

    /** The user left the flow without paying. */
    public static final class Canceled extends PurchasesUpdate {
        public Canceled(int code, List<Purchase> purchases) {
            super(code, purchases);
        }
    }

    /** The store could not complete the flow. */
    public static final class Failed extends PurchasesUpdate {
        public Failed(int code, List<Purchase> purchases) {
            super(code, purchases);
        }
    }
}
