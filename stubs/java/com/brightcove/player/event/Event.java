/*
 * Stand-in for the Brightcove Player SDK (not served here): an event of the player's event bus,
 * with its type and a mutable map of properties.
 */
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final String type;
    public final Map<String, Object> properties = new HashMap<>();

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Event(" + type + ", " + properties + ")";
    }
}
