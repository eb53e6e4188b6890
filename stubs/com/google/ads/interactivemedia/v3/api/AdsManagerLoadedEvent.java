// Stand-in for the IMA SDK's AdsManagerLoadedEvent (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

/**
 * Has no getAdsManager, unlike IMA's event.
 */
public interface AdsManagerLoadedEvent {
    StreamManager getStreamManager();
}
