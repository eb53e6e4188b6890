// Stand-in for the IMA SDK's AdErrorEvent (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

/**
 * Has no getUserRequestContext, unlike IMA's event.
 */
public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    AdError getError();
}
