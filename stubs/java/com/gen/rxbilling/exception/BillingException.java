/*
 * Stand-in for RxBilling's BillingException (not served here): a Play Billing failure with its
 * response code; BillingUnavailableException when the device has no usable billing service.
 */
package com.gen.rxbilling.exception;

import com.android.billingclient.api.BillingClient;

public class BillingException extends RuntimeException {
    private final int code;

    public BillingException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static class BillingUnavailableException extends BillingException {
        public BillingUnavailableException() {
            super(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device");
        }
    }
}
