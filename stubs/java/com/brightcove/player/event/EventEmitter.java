/*
 * Stand-in for the Brightcove Player SDK (not served here): the player's event bus.
 */
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    /** Adds a listener of the event type and returns a token for off. */
    int on(String type, EventListener listener);

    void off(String type, int token);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /** Answers a request event (for example adsRequestForVideo) after the listener filled it in. */
    void respond(Event event);
}
