/*
 * Wraps a HashMap of named values. put replaces any value under the same key, get returns null for
 * a key never set, and toString shows the map's entries.
 */
package com.zalrirel.android.util;

import java.util.HashMap;

/**
 * Named values carried by a handler message ("attachment.*" keys).
 */
public class MessageBundle {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
