/*
 * The constructor builds an ads loader whose display container wraps the inner VideoStreamPlayer,
 * and registers the wrapper as the player's callback. requestAndPlayAds stores the source and
 * sends a stream request. When the stream has loaded, the stream manager is kept and initialised,
 * and the SDK calls loadUrl, which plays the stream's url on the player. release undoes the
 * registration and frees the SDK objects.
 */
package com.alletec.doris.ext.imadai;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import com.alletec.doris.entity.AdTagParameters;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.ImaDaiProperties;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.ext.imadai.entity.ImaLanguage;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays an IMA DAI source on an {@link ExoDorisImaDaiPlayer}: requests its stream, plays the stream's url, reports
 * the stream's ad events to the player's listener as IMA_DAI, and keeps seeks from skipping an unplayed ad break.
 */
public class ExoDorisImaDaiWrapper implements ExoDorisImaDaiPlayerCallback, AdEvent.AdEventListener,
    AdErrorEvent.AdErrorListener {

    private final ExoDorisImaDaiPlayer player;
    private final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
    private final AdsLoader adsLoader;
    /**
     * The SDK's callbacks, added through the VideoStreamPlayer; every timed text from the player
     * is passed to each of them.
     */
    private final List<VideoStreamPlayer.VideoStreamPlayerCallback> callbacks = new ArrayList<>();
    /**
     * Null until the stream has loaded and again after release; seeks and parameter changes made
     * then bypass the stream.
     */
    @Nullable private StreamManager streamManager;
    /**
     * Kept from requestAndPlayAds for loadUrl, which builds the stream's source from it, as is
     * resetPosition.
     */
    private Source source;
    private boolean resetPosition;
    // The position that a seek asked for while the ad break before it plays first.
    private long snapBackPositionMs = C.TIME_UNSET;

    public ExoDorisImaDaiWrapper(Context context, ExoDorisImaDaiPlayer player, ViewGroup adUiContainer,
                                 @Nullable ImaLanguage imaLanguage) {
        this.player = player;
        ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
        if (imaLanguage != null) {
            // Sets the ad UI language from the ImaLanguage's ISO code; without one, the SDK
            // settings keep their own language.
            settings.setLanguage(imaLanguage.getIsoCode());
        }
        // videoStreamPlayer is an instance field set at its declaration, so it already exists when
        // the constructor passes it here.
        adsLoader = sdkFactory.createAdsLoader(context, settings,
            ImaSdkFactory.createStreamDisplayContainer(adUiContainer, videoStreamPlayer));
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(event -> {
            streamManager = event.getStreamManager();
            streamManager.addAdEventListener(this);
            // After init the SDK goes on to call loadUrl with the stream's url.
            streamManager.init();
        });
        // From here on the player reaches this wrapper for seeks and timed texts, until release
        // clears the registration.
        player.setExoDorisImaPlayerCallback(this);
    }

    /**
     * Requests the source's stream: a VOD stream by content source id and video id, or a live one by asset key.
     */
    public void requestAndPlayAds(Source source, boolean resetPosition) {
        this.source = source;
        this.resetPosition = resetPosition;
        ImaDaiProperties properties = source.getImaDaiProperties();
        // The source must have IMA DAI properties; e.g. a source with an asset key gets a live
        // request even if it also has VOD ids.
        StreamRequest request = properties.isVod()
            ? sdkFactory.createVodStreamRequest(properties.getContentSourceId(), properties.getVideoId(),
                properties.getApiKey())
            : sdkFactory.createLiveStreamRequest(properties.getAssetKey(), properties.getApiKey());
        if (properties.getAdTagParameters() != null) {
            request.setAdTagParameters(properties.getAdTagParameters().getParameters());
        }
        adsLoader.requestStream(request);
    }

    /**
     * The stream takes the new parameters; a DAI stream has no use for the position and duration.
     */
    public void replaceAdTagParameters(AdTagParameters adTagParameters, long position, long duration) {
        // Before the stream manager exists, or after release, the new parameters are dropped.
        if (streamManager != null) {
            streamManager.replaceAdTagParameters(adTagParameters.getParameters());
        }
    }

    public void release() {
        // Unregistered first, so that no seek or text reaches the SDK objects destroyed below.
        player.setExoDorisImaPlayerCallback(null);
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }
        adsLoader.release();
    }

    /**
     * A seek past an ad break that has not played goes to the break first, and on to the position when it ends.
     */
    @Override
    public void onSeek(int mediaItemIndex, long positionMs) {
        // Asks the stream for the last cue point before the target; with no stream manager, every
        // seek goes straight through.
        CuePoint cuePoint = streamManager == null ? null : streamManager.getPreviousCuePointForStreamTimeMs(positionMs);
        // For example, a seek to 600,000 ms past an unplayed break at 300,000 ms goes to 300,000
        // and remembers 600,000; if that break has played, the seek goes straight to 600,000.
        if (cuePoint != null && !cuePoint.isPlayed()) {
            snapBackPositionMs = positionMs;
            player.getExoPlayer().seekTo(mediaItemIndex, cuePoint.getStartTimeMs());
        } else {
            player.getExoPlayer().seekTo(mediaItemIndex, positionMs);
        }
    }

    @Override
    public void onUserTextReceived(String text) {
        // Passes the text to every callback the SDK added, in the order they were added.
        for (VideoStreamPlayer.VideoStreamPlayerCallback callback : callbacks) {
            callback.onUserTextReceived(text);
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        String adId = adEvent.getAd() == null ? null : adEvent.getAd().getAdId();
        switch (adEvent.getType()) {
            case AD_BREAK_STARTED:
                send(DorisAdEvent.Event.AD_BREAK_STARTED, adId);
                break;
            case STARTED:
                send(DorisAdEvent.Event.AD_STARTED, adId);
                break;
            case COMPLETED:
                send(DorisAdEvent.Event.AD_COMPLETED, adId);
                break;
            case AD_BREAK_ENDED:
                send(DorisAdEvent.Event.AD_BREAK_ENDED, adId);
                // Once the break a seek was held at has played, the player goes on a single time
                // to the position that seek first asked for; seekTo without an index stays in the
                // current media item.
                if (snapBackPositionMs != C.TIME_UNSET) {
                    player.getExoPlayer().seekTo(snapBackPositionMs);
                    snapBackPositionMs = C.TIME_UNSET;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // An error here only passes on, without an ad id; unlike in the client-side listener, it
        // ends no break.
        send(DorisAdEvent.Event.AD_ERROR, null);
    }

    private void send(DorisAdEvent.Event event, @Nullable String adId) {
        player.getAdHandler().onAdEvent(DorisAdEvent.of(event, DorisAdEvent.AdType.IMA_DAI, adId));
    }

    private final VideoStreamPlayer videoStreamPlayer = new VideoStreamPlayer() {
        // The stream plays as a copy of the source without its IMA DAI properties, on the stream's url.
        @Override
        public void loadUrl(String url, List<HashMap<String, String>> subtitles) {
            // The subtitle list the SDK passes is not used; resetPosition is the value given to
            // requestAndPlayAds.
            player.loadStream(new SourceBuilder(source).setImaDaiProperties(null).setUrl(url).build(), resetPosition);
        }

        @Override
        public VideoProgressUpdate getContentProgress() {
            // The SDK polls this for the playback position, which is read as the player's current
            // offset position in milliseconds.
            return new VideoProgressUpdate(player.getCurrentOffsetPositionMs());
        }

        @Override
        public void addCallback(VideoStreamPlayerCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(VideoStreamPlayerCallback callback) {
            callbacks.remove(callback);
        }
    };
}
