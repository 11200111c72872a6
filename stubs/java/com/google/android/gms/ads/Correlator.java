/*
 * Stand-in for Google Mobile Ads (not served here): ties the ad requests of one page together.
 */
package com.google.android.gms.ads;

public final class Correlator {
    public Correlator() {
    }

    /**
     * This does nothing here, whereas the real reset starts a new correlation.
     */
    public void reset() {
    }
}
