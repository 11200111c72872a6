/*
 * Stand-in for the Brightcove Player SDK (not served here): a playable video with its id, name,
 * source URL and properties.
 */
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Video {
    private final String id;
    private final String name;
    private final String sourceUrl;
    private final Map<String, Object> properties = new HashMap<>();

    /**
     * deliveryType is dropped here; the SDK's Video keeps it with its source.
     */
    public Video(String id, String name, String sourceUrl, DeliveryType deliveryType, Map<String, Object> properties) {
        this.id = id;
        this.name = name;
        this.sourceUrl = sourceUrl;
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    /** A video played straight from its URL. */
    public static Video createVideo(String url, DeliveryType deliveryType) {
        return new Video(url, null, url, deliveryType, null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Video(" + id + ", " + name + ", " + sourceUrl + ")";
    }
}
