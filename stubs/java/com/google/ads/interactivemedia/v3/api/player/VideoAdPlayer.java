/*
 * Stand-in for the Google IMA SDK (not served here): the player an ad display container plays ads
 * in.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    /**
     * The real IMA interface has more methods than these three, such as loadAd.
     */
    void playAd();

    void pauseAd();

    void stopAd();
}
