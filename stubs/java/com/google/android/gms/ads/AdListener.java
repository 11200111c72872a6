/*
 * Stand-in for Google Mobile Ads (not served here): the listener an ad view or interstitial
 * reports its load, failure and open events to. Every callback is a no-op by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The real listener has more callbacks than these three, such as onAdClosed.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
