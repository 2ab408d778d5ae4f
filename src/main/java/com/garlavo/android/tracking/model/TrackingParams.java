/*
 * A string-keyed map of tracking values with chained setters. The public put overloads box
 * booleans, ints and longs, and pass strings, into one protected put, so outside callers store
 * only those types unless they use putAll with a map. Both putAll forms copy every entry,
 * overwrite equal keys and ignore null. Readers get raw values, string forms, null-safe equality
 * and a copy of the map.
 */
package com.garlavo.android.tracking.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class TrackingParams implements Serializable {

    private final Map<String, Object> values = new HashMap<>();


    public TrackingParams put(String key, boolean value) {
        return put(key, Boolean.valueOf(value));
    }

    public TrackingParams put(String key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public TrackingParams put(String key, long value) {
        return put(key, Long.valueOf(value));
    }

    public TrackingParams put(String key, String value) {
        return put(key, (Object) value);
    }

    protected TrackingParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public TrackingParams putAll(Map<String, Object> map) {
        if (map != null) {
            values.putAll(map);
        }
        return this;
    }

    public TrackingParams putAll(TrackingParams params) {
        if (params != null) {
            values.putAll(params.values);
        }
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        // Non-string values are converted with toString, so an Integer 3 reads as "3". A missing
        // key or a stored null gives the default.
        return value != null ? (value instanceof String ? (String) value : value.toString()) : defaultValue;
    }

    public boolean valueEquals(String key, Object value) {
        return equal(get(key), value);
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static boolean equal(Object o1, Object o2) {
        // Two nulls are equal, while a null and a non-null value are not.
        return o1 != null ? o1.equals(o2) : o2 == null;
    }

}
