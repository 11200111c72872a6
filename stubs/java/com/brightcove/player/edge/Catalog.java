/*
 * Stand-in for the Brightcove Player SDK (not served here): the Playback API catalog. No catalog
 * is served: a lookup by id answers, on the main thread, with a video of that id that the
 * stand-in player can play (its account id and policy key are kept in its properties).
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class Catalog {
    private final EventEmitter eventEmitter;
    private final String accountId;
    private final String policy;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String accountId, String policy) {
        this.eventEmitter = eventEmitter;
        this.accountId = accountId;
        this.policy = policy;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPolicy() {
        return policy;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        handler.post(() -> {
            if (videoId == null || videoId.isEmpty()) {
                listener.onError("no video id");
                return;
            }
            Map<String, Object> properties = new HashMap<>();
            properties.put("accountId", accountId);
            properties.put("policyKey", policy);
            // The video has no name or source, unlike one from the Playback API.
            listener.onVideo(new Video(videoId, null, null, DeliveryType.UNKNOWN, properties));
        });
    }
}
