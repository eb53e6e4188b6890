// Stand-in for the IMA SDK's VideoProgressUpdate (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    private final long currentTimeMs;

    /**
     * Takes no duration, unlike IMA's two-argument constructor.
     */
    public VideoProgressUpdate(long currentTimeMs) {
        this.currentTimeMs = currentTimeMs;
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }
}
