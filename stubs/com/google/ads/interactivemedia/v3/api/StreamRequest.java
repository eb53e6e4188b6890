// Stand-in for the IMA SDK's StreamRequest (an ad service, not served by any reachable registry): a live stream by
// its asset key, or a VOD stream by its content source id and video id.
package com.google.ads.interactivemedia.v3.api;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

public final class StreamRequest {
    @Nullable final String assetKey;
    @Nullable final String contentSourceId;
    @Nullable final String videoId;
    @Nullable final String apiKey;
    /**
     * AdsLoader appends these to the stream url as query parameters, and it is empty unless set.
     */
    Map<String, String> adTagParameters = Collections.emptyMap();

    StreamRequest(@Nullable String assetKey, @Nullable String contentSourceId, @Nullable String videoId,
                  @Nullable String apiKey) {
        this.assetKey = assetKey;
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
        this.apiKey = apiKey;
    }

    public void setAdTagParameters(Map<String, String> adTagParameters) {
        this.adTagParameters = adTagParameters;
    }
}
