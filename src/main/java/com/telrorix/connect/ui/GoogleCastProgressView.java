/*
 * Declares the callbacks the Cast progress views use to request a skip, a jump to the live edge or
 * a seek.
 */
package com.telrorix.connect.ui;

/**
 * The Cast progress views: the ad and content progress views report to its listener.
 */
public interface GoogleCastProgressView {

    interface GoogleCastProgressViewListener {
        void skipAd();

        void seekToLiveEdge();

        void seekTo(long positionMs);
    }
}
