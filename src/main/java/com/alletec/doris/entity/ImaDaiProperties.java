/*
 * Holds the fields of an IMA DAI stream request, either given to the constructor or read from a
 * loosely typed map by fromMap. Whether a live or a VOD request is made depends only on whether
 * the asset key is present. The VOD ids and the API key are passed on as they are, null or not.
 */
package com.alletec.doris.entity;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The IMA DAI stream request: a live stream by its asset key, or a VOD stream by its content source id and video
 * id, with the API key, the ad tag parameters and the ad UI language.
 */
public final class ImaDaiProperties {
    @Nullable private final String assetKey;
    @Nullable private final String contentSourceId;
    @Nullable private final String videoId;
    @Nullable private final String apiKey;
    @Nullable private final String language;
    @Nullable private final AdTagParameters adTagParameters;

    public ImaDaiProperties(@Nullable String assetKey, @Nullable String contentSourceId, @Nullable String videoId,
                            @Nullable String apiKey, @Nullable String language,
                            @Nullable AdTagParameters adTagParameters) {
        this.assetKey = assetKey;
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
        this.apiKey = apiKey;
        this.language = language;
        this.adTagParameters = adTagParameters;
    }

    /**
     * Reads the React Native "ima" map; a missing or null key gives null.
     */
    public static ImaDaiProperties fromMap(Map<String, Object> ima) {
        AdTagParameters adTagParameters = null;
        // Anything under this key that isn't a Map, including no entry at all, leaves the
        // parameters null rather than empty.
        if (ima.get("adTagParameters") instanceof Map) {
            Map<String, String> parameters = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) ima.get("adTagParameters")).entrySet()) {
                // Keys and values become text through String.valueOf, so a number 5 becomes "5"
                // and a null value becomes "null".
                parameters.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            adTagParameters = new AdTagParameters(parameters);
        }
        return new ImaDaiProperties(string(ima, "assetKey"), string(ima, "contentSourceId"), string(ima, "videoId"),
            string(ima, "apiKey"), string(ima, "language"), adTagParameters);
    }

    @Nullable
    private static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Non-string values are kept as their text; e.g. an Integer 42 gives "42".
        return value == null ? null : String.valueOf(value);
    }

    /** A stream without an asset key is a VOD stream. */
    public boolean isVod() {
        // A request with no asset key is treated as VOD even when it has no video id either.
        return assetKey == null;
    }

    @Nullable
    public String getAssetKey() {
        return assetKey;
    }

    @Nullable
    public String getContentSourceId() {
        return contentSourceId;
    }

    @Nullable
    public String getVideoId() {
        return videoId;
    }

    @Nullable
    public String getApiKey() {
        return apiKey;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public AdTagParameters getAdTagParameters() {
        return adTagParameters;
    }
}
