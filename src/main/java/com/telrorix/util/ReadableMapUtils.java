/*
 * Wraps ReadableMap reads so that every getter first checks the map, the key and a null value
 * through has.
 */
package com.telrorix.util;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * Null-safe reads from React Native maps: a null map, a missing key or a null value gives the default (null,
 * false, 0, or the given default).
 */
public final class ReadableMapUtils {
    private ReadableMapUtils() {
    }

    private static boolean has(@Nullable ReadableMap map, String key) {
        // Short-circuits, so isNull is reached only for a non-null map that has the key.
        return map != null && map.hasKey(key) && !map.isNull(key);
    }

    @Nullable
    public static ReadableMap getMap(@Nullable ReadableMap map, String key) {
        return has(map, key) ? map.getMap(key) : null;
    }

    @Nullable
    public static String getString(@Nullable ReadableMap map, String key) {
        return has(map, key) ? map.getString(key) : null;
    }

    @Nullable
    public static ReadableArray getArray(@Nullable ReadableMap map, String key) {
        return has(map, key) ? map.getArray(key) : null;
    }

    public static boolean getBoolean(@Nullable ReadableMap map, String key) {
        // A missing key and a stored false both give false, so callers can't tell them apart.
        return has(map, key) && map.getBoolean(key);
    }

    public static double getDouble(@Nullable ReadableMap map, String key) {
        // A missing key gives 0, the same as a stored 0.
        return has(map, key) ? map.getDouble(key) : 0;
    }

    public static int getInt(@Nullable ReadableMap map, String key) {
        return getInt(map, key, 0);
    }

    public static int getInt(@Nullable ReadableMap map, String key, int defaultValue) {
        // Only a present, non-null value replaces the default; getInt(map, "k", 5) gives 5 for a
        // null map.
        return has(map, key) ? map.getInt(key) : defaultValue;
    }
}
