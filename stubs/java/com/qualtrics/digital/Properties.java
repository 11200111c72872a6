/*
 * Stand-in for the Qualtrics Digital SDK (not served here): the named values targeting reads.
 */
package com.qualtrics.digital;

import java.util.LinkedHashMap;
import java.util.Map;

public class Properties {

    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void setString(String key, String value) {
        values.put(key, value);
    }

    public synchronized String getString(String key) {
        return values.get(key);
    }

    synchronized Map<String, String> asMap() {
        return new LinkedHashMap<>(values);
    }
}
