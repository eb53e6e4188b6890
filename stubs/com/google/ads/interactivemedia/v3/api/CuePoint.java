// Stand-in for the IMA SDK's CuePoint (an ad service, not served by any reachable registry): an ad break of a stream.
package com.google.ads.interactivemedia.v3.api;

public final class CuePoint {
    private final long startTimeMs;
    private final long endTimeMs;
    /**
     * StreamManager sets this when the break ends, and it never goes back to false in this stub.
     */
    boolean played;

    public CuePoint(long startTimeMs, long endTimeMs) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public boolean isPlayed() {
        return played;
    }
}
