// Stand-in for the IMA SDK's AdEvent (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

import androidx.annotation.Nullable;

/**
 * Unlike IMA's AdEvent, this has far fewer event types and no getAdData, and it adds the of
 * factory.
 */
public interface AdEvent {
    enum AdEventType {
        LOADED,
        AD_BREAK_STARTED,
        STARTED,
        COMPLETED,
        AD_BREAK_ENDED,
        ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    /** An event of the stand-in's own ad services. */
    static AdEvent of(AdEventType type, @Nullable Ad ad) {
        return new AdEvent() {
            @Override
            public AdEventType getType() {
                return type;
            }

            @Override
            public Ad getAd() {
                return ad;
            }
        };
    }

    AdEventType getType();

    @Nullable
    Ad getAd();
}
