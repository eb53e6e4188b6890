// Stand-in for the IMA SDK's AdError (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

/**
 * Carries no error type or code, unlike IMA's AdError.
 */
public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
