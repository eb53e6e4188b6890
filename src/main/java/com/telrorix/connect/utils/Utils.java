/*
 * Formats millisecond times as clock strings for the Cast UI.
 */
package com.telrorix.connect.utils;

import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long ms) {
        // Milliseconds are truncated: 65,400 gives "1:05" and 3,725,000 gives "1:02:05"; below an
        // hour, minutes are not wrapped.
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        return hours > 0
            ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
            : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The same, with a leading "-" for a time behind the live edge. */
    public static String formatTime(long ms, boolean behindLive) {
        return behindLive ? "-" + formatTime(ms) : formatTime(ms);
    }
}
