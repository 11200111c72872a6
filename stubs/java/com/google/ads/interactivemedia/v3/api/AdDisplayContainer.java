/*
 * Stand-in for the Google IMA SDK (not served here): where ads are shown: the ad player and the
 * view that holds it.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public final class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public VideoAdPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
