// Stand-in for the IMA SDK's Ad (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

/**
 * Offers only getAdId, unlike IMA's much fuller Ad.
 */
public interface Ad {
    String getAdId();
}
