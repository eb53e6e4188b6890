/*
 * Builds ad events through of(), which fills the Details object every event owns. The event kind
 * is final, while adType and adId stay public and mutable. The ad id is null for events sent
 * without an ad, such as errors and break ends.
 */
package com.alletec.doris.entity;

import androidx.annotation.Nullable;

/**
 * An ad event for the player's listener: what happened, and to which ad of which kind.
 */
public final class DorisAdEvent {

    public enum AdType {
        NONE,
        IMA_CSAI,
        IMA_DAI
    }

    public enum Event {
        AD_BREAK_STARTED,
        AD_STARTED,
        AD_COMPLETED,
        AD_BREAK_ENDED,
        AD_ERROR
    }

    public final Event event;
    public final Details details = new Details();

    private DorisAdEvent(Event event) {
        this.event = event;
    }

    public static DorisAdEvent of(Event event, AdType adType, @Nullable String adId) {
        DorisAdEvent adEvent = new DorisAdEvent(event);
        adEvent.details.adType = adType;
        adEvent.details.adId = adId;
        return adEvent;
    }

    public static final class Details {
        public AdType adType;
        @Nullable public String adId;
    }
}
