/*
 * Stand-in for the Brightcove IMA plugin (not served here): when the video view starts a video it
 * asks the app for its ad requests with an "adsRequestForVideo" event; no ad is served, so the
 * answered request is kept and the content plays on.
 */
package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.HashMap;
import java.util.Map;

public class GoogleIMAComponent {
    private final BaseVideoView videoView;
    private final EventEmitter eventEmitter;
    private final boolean useAdRules;
    private Object lastAdsRequests;
    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        @Override
        public void playAd() {
        }

        @Override
        public void pauseAd() {
        }

        @Override
        public void stopAd() {
        }
    };

    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter, boolean useAdRules) {
        this.videoView = videoView;
        this.eventEmitter = eventEmitter;
        this.useAdRules = useAdRules;
        eventEmitter.on("play", (Event event) -> {
            if (videoView.getCurrentPosition() == 0) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("video", event.properties.get("video"));
                eventEmitter.emit("adsRequestForVideo", properties);
            }
        });
        eventEmitter.on("adsRequestForVideoResponse", (Event event) -> lastAdsRequests = event.properties.get("adsRequests"));
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    /** The ad requests the app answered the last ad request event with, or null. */
    public Object getLastAdsRequests() {
        return lastAdsRequests;
    }

    public boolean isUsingAdRules() {
        return useAdRules;
    }
}
