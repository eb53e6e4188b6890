// Stand-in for the IMA SDK's ImaSdkFactory (IMA DAI is an ad service, not served by any reachable registry). It makes
// the objects of a DAI stream request. Stand-in settings: the base url of the stream urls it makes, the system
// property "imadai.stream.base.url" (no request succeeds without it), and the ad breaks its streams get (none unless
// a caller sets them).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.List;

public final class ImaSdkFactory {
    public static final String STREAM_BASE_URL_PROPERTY = "imadai.stream.base.url";

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();
    /**
     * Every later stream request reads this list, but each StreamManager copies the cue points, so
     * editing the list afterwards never reaches streams already made.
     */
    static List<CuePoint> adBreaks = new ArrayList<>();
    @Nullable static StreamManager lastStreamManager;

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    /** The ad breaks (start and end ms) of the streams requested from now on. */
    public static void setAdBreaks(List<CuePoint> cuePoints) {
        adBreaks = cuePoints;
    }

    /** The stream manager of the last stream made, for tests. */
    @Nullable
    public static StreamManager getLastStreamManager() {
        return lastStreamManager;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public static StreamDisplayContainer createStreamDisplayContainer(ViewGroup adContainer,
                                                                      VideoStreamPlayer videoStreamPlayer) {
        return new StreamDisplayContainer(adContainer, videoStreamPlayer);
    }

    /**
     * The context is ignored here, and the loader keeps only the settings and the container.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, StreamDisplayContainer container) {
        return new AdsLoader(settings, container);
    }

    public StreamRequest createLiveStreamRequest(String assetKey, @Nullable String apiKey) {
        return new StreamRequest(assetKey, null, null, apiKey);
    }

    public StreamRequest createVodStreamRequest(String contentSourceId, String videoId, @Nullable String apiKey) {
        return new StreamRequest(null, contentSourceId, videoId, apiKey);
    }
}
