/*
 * Wraps a pair of IMA listeners and records each ad event's type, or each error's message, in a
 * MuxStats before passing the event on unchanged.
 */
package com.alletec.doris.analytics;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Records IMA ad events and errors for Mux, and passes each on to the wrapped listeners.
 */
public final class MuxImaAdsListener implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    private final MuxStats muxStats;
    private final AdEvent.AdEventListener eventListener;
    private final AdErrorEvent.AdErrorListener errorListener;

    /**
     * Package-private; MuxStats.getImaAdsListener creates these.
     */
    MuxImaAdsListener(MuxStats muxStats, AdEvent.AdEventListener eventListener,
                      AdErrorEvent.AdErrorListener errorListener) {
        this.muxStats = muxStats;
        this.eventListener = eventListener;
        this.errorListener = errorListener;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Recording comes first; after the stats are released it records nothing, but the event is
        // still forwarded.
        muxStats.record("adEvent " + adEvent.getType());
        eventListener.onAdEvent(adEvent);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        muxStats.record("adError " + adErrorEvent.getError().getMessage());
        errorListener.onAdError(adErrorEvent);
    }
}
