/*
 * Stand-in for the Brightcove Player SDK (not served here): an event bus that delivers each event
 * synchronously to the listeners of its type, in the order they were added. A responded request
 * event is delivered again under the type "<type>Response".
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private final Map<String, LinkedHashMap<Integer, EventListener>> listeners = new HashMap<>();
    private int nextToken = 1;

    @Override
    public int on(String type, EventListener listener) {
        int token = nextToken++;
        LinkedHashMap<Integer, EventListener> ofType = listeners.get(type);
        if (ofType == null) {
            ofType = new LinkedHashMap<>();
            listeners.put(type, ofType);
        }
        ofType.put(token, listener);
        return token;
    }

    @Override
    public void off(String type, int token) {
        LinkedHashMap<Integer, EventListener> ofType = listeners.get(type);
        if (ofType != null) {
            ofType.remove(token);
        }
    }

    @Override
    public void emit(String type) {
        emit(type, null);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        dispatch(event);
    }

    @Override
    public void respond(Event event) {
        Event response = new Event(event.getType() + "Response");
        response.properties.putAll(event.properties);
        dispatch(response);
    }

    private void dispatch(Event event) {
        LinkedHashMap<Integer, EventListener> ofType = listeners.get(event.getType());
        if (ofType == null) {
            return;
        }
        List<EventListener> copy = new ArrayList<>(ofType.values());
        for (EventListener listener : copy) {
            listener.processEvent(event);
        }
    }
}
