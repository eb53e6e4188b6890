// Stand-in for the IMA SDK's AdEvent (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

import androidx.annotation.Nullable;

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

    AdEventType getType();

    @Nullable
    Ad getAd();
}
