/*
 * Holds a source's DRM settings, filled from JSON by fromJson and read only through its getters.
 */
package com.telrorix.shield.drm.entity;

import com.google.gson.Gson;

/**
 * The DRM part of a source, read from the JSON of React Native's "drm" map.
 */
public final class ActionToken {
    private String drmScheme;
    private String licensingServerUrl;
    private String offlineLicense;
    private String token;

    public static ActionToken fromJson(String json) {
        // Gson fills fields by matching JSON keys to field names; a key absent from the JSON
        // leaves its field null.
        return new Gson().fromJson(json, ActionToken.class);
    }

    public String getDrmScheme() {
        return drmScheme;
    }

    public String getLicensingServerUrl() {
        return licensingServerUrl;
    }

    public String getOfflineLicense() {
        return offlineLicense;
    }

    public String getToken() {
        return token;
    }
}
