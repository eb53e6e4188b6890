// Stand-in for the IMA SDK's ImaSdkSettings (an ad service, not served by any reachable registry).
package com.google.ads.interactivemedia.v3.api;

/**
 * Holds only the language, unlike IMA's many settings.
 */
public final class ImaSdkSettings {
    private String language = "en";

    ImaSdkSettings() {
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
