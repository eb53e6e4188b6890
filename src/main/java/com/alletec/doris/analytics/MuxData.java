/*
 * A read-only wrapper over the Mux metadata map; the wrapper is a view, so changes to the map
 * passed in still show through.
 */
package com.alletec.doris.analytics;

import java.util.Collections;
import java.util.Map;

/**
 * The Mux metadata that React Native passes (environment key, video and viewer fields).
 */
public final class MuxData {
    private final Map<String, Object> data;

    public MuxData(Map<String, Object> data) {
        this.data = Collections.unmodifiableMap(data);
    }
}
