/*
 * Stand-in for the Brightcove Player SDK (not served here): a listener of one event type.
 */
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
