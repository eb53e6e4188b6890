/*
 * Holds timing data for Cast content; AdMarkers carries ad break positions and their played flags
 * to the seek bar that draws them.
 */
package com.telrorix.connect.ads;

/**
 * Times of the Cast content and its ads.
 */
public final class CastTimeAdjuster {
    private CastTimeAdjuster() {
    }

    /**
     * The ad break times in ms, and which of them have played.
     */
    public static final class AdMarkers {
        /**
         * Index i of both arrays describes the same break.
         */
        public final long[] adGroupTimesMs;
        public final boolean[] playedAdGroups;

        public AdMarkers(long[] adGroupTimesMs, boolean[] playedAdGroups) {
            this.adGroupTimesMs = adGroupTimesMs;
            this.playedAdGroups = playedAdGroups;
        }
    }
}
