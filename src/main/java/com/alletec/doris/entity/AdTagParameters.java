/*
 * Wraps the name-to-value map in a read-only view, so callers of getParameters cannot change it.
 * Changes made to the map passed in still show through the view.
 */
package com.alletec.doris.entity;

import java.util.Collections;
import java.util.Map;

/**
 * The ad tag parameters of an IMA DAI stream, names to values.
 */
public final class AdTagParameters {
    private final Map<String, String> parameters;

    public AdTagParameters(Map<String, String> parameters) {
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
