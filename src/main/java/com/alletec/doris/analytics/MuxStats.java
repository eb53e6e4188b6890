/*
 * Holds the Mux properties of one source and keeps an ordered list of event strings that
 * MuxImaAdsListener records. ExoDoris makes one per load and releases the old one before replacing
 * it, and releases it again when the player is released.
 */
package com.alletec.doris.analytics;

import com.alletec.doris.entity.Source;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mux analytics for one source. Mux's service is not reachable here, so this keeps the events it would send, in
 * order, until it is released.
 */
public final class MuxStats {
    private final Source.MuxProperties muxProperties;
    private final List<String> events = new ArrayList<>();
    /**
     * Once true it stays true; later records are dropped, but earlier ones stay readable.
     */
    private boolean released;

    public MuxStats(Source.MuxProperties muxProperties) {
        this.muxProperties = muxProperties;
    }

    public Source.MuxProperties getMuxProperties() {
        return muxProperties;
    }

    /** The events recorded so far, e.g. "adEvent STARTED" or "adError message". */
    public List<String> getEvents() {
        // A read-only view, so later records appear in a list already returned.
        return Collections.unmodifiableList(events);
    }

    /**
     * A listener that records each IMA ad event and error, then passes it on to the given listeners.
     */
    public MuxImaAdsListener getImaAdsListener(AdEvent.AdEventListener eventListener,
                                               AdErrorEvent.AdErrorListener errorListener) {
        return new MuxImaAdsListener(this, eventListener, errorListener);
    }

    /**
     * Package-private, so only listeners in this package add events.
     */
    void record(String event) {
        if (!released) {
            events.add(event);
        }
    }

    public void release() {
        released = true;
    }
}
