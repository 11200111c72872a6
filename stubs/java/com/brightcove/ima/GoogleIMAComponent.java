/*
 * Stand-in for the Brightcove IMA plugin (not served here): when the video view starts a video it
 * asks the app for its ad requests with an "adsRequestForVideo" event; no ad is served, so the
 * content plays on.
 */
package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.HashMap;
import java.util.Map;

public class GoogleIMAComponent {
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

    /**
     * useAdRules is ignored here, unlike the plugin, where it selects ad-rules playback.
     */
    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter, boolean useAdRules) {
        eventEmitter.on("play", (Event event) -> {
            if (videoView.getCurrentPosition() == 0) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("video", event.properties.get("video"));
                eventEmitter.emit("adsRequestForVideo", properties);
            }
        });
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}
