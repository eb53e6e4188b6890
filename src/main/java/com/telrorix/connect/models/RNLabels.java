/*
 * Resolves UI label text in this order: a passed-in label, then a built-in English default, then
 * the key itself.
 */
package com.telrorix.connect.models;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The labels that React Native passes, by key. A key without a label gives its English default.
 */
public class RNLabels {
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("adsLearnMore", "Learn more");
        DEFAULTS.put("adsCountdownAd", "Ad");
        DEFAULTS.put("adsCountdownOf", "of");
        DEFAULTS.put("skipAdIn", "Skip in");
        DEFAULTS.put("skipAd", "Skip ad");
    }

    private final Map<String, String> labels;

    public RNLabels(@Nullable Map<String, String> labels) {
        // A null map acts as empty, so every lookup falls through to the defaults; a given map is
        // kept as is, not copied.
        this.labels = labels == null ? new HashMap<>() : labels;
    }

    /** The label, its English default, or the key itself for a key no view uses. */
    public String getLabel(String key) {
        String label = labels.get(key);
        // With no labels, "skipAd" gives "Skip ad" and "foo" gives "foo".
        return label != null ? label : DEFAULTS.getOrDefault(key, key);
    }
}
