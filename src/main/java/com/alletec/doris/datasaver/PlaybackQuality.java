/*
 * Maps a stored setting name to one of three bitrate caps; HIGH's cap of Integer.MAX_VALUE sets no
 * real limit.
 */
package com.alletec.doris.datasaver;

/**
 * The data saver setting: the highest video bitrate the player may pick.
 */
public enum PlaybackQuality {
    LOW(800_000),
    MEDIUM(2_500_000),
    HIGH(Integer.MAX_VALUE);

    public final int maxVideoBitrate;

    PlaybackQuality(int maxVideoBitrate) {
        this.maxVideoBitrate = maxVideoBitrate;
    }

    /**
     * Matches the name case-insensitively; a null or unknown name gives HIGH.
     */
    public static PlaybackQuality from(String name) {
        // Both "low" and "Low" give LOW; "ultra" matches nothing and falls through to HIGH.
        for (PlaybackQuality quality : values()) {
            if (quality.name().equalsIgnoreCase(name)) {
                return quality;
            }
        }
        return HIGH;
    }
}
