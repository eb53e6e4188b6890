// Stand-in for the IMA SDK's DAI AdsLoader (an ad service, not served by any reachable registry). It answers a
// stream request with a stream manager for a url that it makes from the request under the base url setting, or
// with an error when that setting is missing; it fetches nothing.
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImaSdkSettings settings;
    private final StreamDisplayContainer container;
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    AdsLoader(ImaSdkSettings settings, StreamDisplayContainer container) {
        this.settings = settings;
        this.container = container;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void requestStream(StreamRequest request) {
        // Unlike the real loader, no server is asked: the base of the url comes from this system
        // property, and a missing base or id gets an error posted to the error listeners instead.
        String baseUrl = System.getProperty(ImaSdkFactory.STREAM_BASE_URL_PROPERTY);
        String id = request.assetKey != null ? request.assetKey : request.contentSourceId;
        if (baseUrl == null || id == null) {
            AdError error = new AdError("Stream request failed: " + (baseUrl == null ? "no stream base url" : "no id"));
            handler.post(() -> {
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(() -> error);
                }
            });
            return;
        }
        Uri.Builder url = Uri.parse(baseUrl).buildUpon();
        if (request.assetKey != null) {
            url.appendPath("live").appendPath(request.assetKey);
        } else {
            // For example, a base b with VOD source s and video v gives
            // b/vod/s/v/stream.m3u8?hl=en, then any api-key and ad tag parameters.
            url.appendPath("vod").appendPath(request.contentSourceId).appendPath(String.valueOf(request.videoId));
        }
        url.appendPath("stream.m3u8").appendQueryParameter("hl", settings.getLanguage());
        if (request.apiKey != null) {
            url.appendQueryParameter("api-key", request.apiKey);
        }
        for (Map.Entry<String, String> parameter : request.adTagParameters.entrySet()) {
            url.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        StreamManager streamManager = new StreamManager(container.videoStreamPlayer, url.build().toString(),
            ImaSdkFactory.adBreaks);
        ImaSdkFactory.lastStreamManager = streamManager;
        handler.post(() -> {
            for (AdsLoadedListener listener : loadedListeners) {
                listener.onAdsManagerLoaded(() -> streamManager);
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        loadedListeners.clear();
        errorListeners.clear();
    }
}
