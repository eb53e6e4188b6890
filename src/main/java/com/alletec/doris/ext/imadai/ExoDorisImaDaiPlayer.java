/*
 * Sources whose ad type is IMA DAI are played through an ExoDorisImaDaiWrapper, which is handed
 * this player, the ad container and a language, and plays its stream back through loadStream. Any
 * other source first drops the wrapper and then plays through the base ExoDoris load. At most one
 * wrapper exists at a time, because load and release each release the previous one. Seeks are
 * converted from the seekbar scale to a timeline position and go either to a registered callback
 * or straight to the player. A metadata listener attached at construction passes ID3 TXXX text and
 * emsg payloads to the same callback.
 */
package com.alletec.doris.ext.imadai;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Metadata;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.AdTagParameters;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.ext.imadai.entity.ImaLanguage;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

import okhttp3.Interceptor;

public class ExoDorisImaDaiPlayer extends ExoDoris {

    private final static String TAG = "ExoDorisImaDaiPlayer";

    /**
     * Non-null only while the current source is IMA DAI. It is replaced on each IMA DAI load and
     * cleared when a non-DAI source loads or the player is released.
     */
    private ExoDorisImaDaiWrapper imaDaiWrapper;
    private final ViewGroup adUiContainer;
    /**
     * Set through setExoDorisImaPlayerCallback. While it is null, seeks go straight to the player
     * and timed text is only logged.
     */
    private ExoDorisImaDaiPlayerCallback playerCallback;

    public ExoDorisImaDaiPlayer(
            Context context,
            boolean playWhenReady,
            String userAgent,
            int loadBufferMs,
            long httpTimeoutMs,
            long forwardIncrementMs,
            long rewindIncrementMs,
            boolean enableManifestScte35,
            PlaybackQuality playbackQuality,
            List<Plugin> plugins,
            SurfaceView surfaceView,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            RenderersFactory renderersFactory,
            Clock clock,
            Interceptor networkInterceptor,
            AdViewProvider adViewProvider
    ) {
        super(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs,
                rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView,
                trackSelectorParameters, renderersFactory, clock, networkInterceptor);
        // adViewProvider must be non-null here. The same container is reused for every wrapper
        // that load creates.
        adUiContainer = adViewProvider.getAdViewGroup();
        // The metadata listener is added once and stays for the player's lifetime.
        getExoPlayer().addListener(metadataOutput);
    }

    @Override
    public void load(Source source, boolean resetPosition) {
        if (Source.getAdType(source) == DorisAdEvent.AdType.IMA_DAI) {
            // getImaLanguage returns null for an empty or unknown code, and that null is passed on
            // to the wrapper as is.
            ImaLanguage imaLanguage = getImaLanguage(source.getImaDaiProperties().getLanguage());
            // The old wrapper is released before the new one is made, so the previous ad request
            // never overlaps the new one.
            if (imaDaiWrapper != null) {
                imaDaiWrapper.release();
            }
            imaDaiWrapper = new ExoDorisImaDaiWrapper(context, this, adUiContainer, imaLanguage);
            // Nothing is played here. The base load runs only when the wrapper calls loadStream.
            imaDaiWrapper.requestAndPlayAds(source, resetPosition);
        } else {
            if (imaDaiWrapper != null) {
                imaDaiWrapper.release();
                imaDaiWrapper = null;
            }
            // Plays the source with no ad handling.
            super.load(source, resetPosition);
        }
    }

    /**
     * Plays the wrapper's stream as ExoDoris plays a source, keeping the wrapper.
     */
    void loadStream(Source source, boolean resetPosition) {
        // Calls the base load directly. Going through this class's load would recheck the ad type
        // and release the wrapper that made the call.
        super.load(source, resetPosition);
    }

    @Override
    public void replaceAdTagParameters(AdTagParameters adTagParameters, long position, long duration) {
        // With no wrapper, as for a non-DAI source, the new parameters are ignored.
        if (imaDaiWrapper != null) {
            imaDaiWrapper.replaceAdTagParameters(adTagParameters, position, duration);
        }
    }

    @Override
    public void release() {
        // The wrapper is cleared as well as released, so a later load starts with no wrapper.
        if (imaDaiWrapper != null) {
            imaDaiWrapper.release();
            imaDaiWrapper = null;
        }
        super.release();
    }

    @Override
    public void seekTo(long position) {
        int currentMediaItem = getExoPlayer().getCurrentMediaItemIndex();
        // The position is on the seekbar scale. timelineConverter maps it to a position within the
        // current media item.
        long playerPositionMs = timelineConverter.scaleSeekbarToTimelineMs(position);
        // When a callback is set, the player is not seeked here. The callback gets the item index
        // and the converted position instead.
        if (playerCallback != null) {
            playerCallback.onSeek(currentMediaItem, playerPositionMs);
        } else {
            getExoPlayer().seekTo(currentMediaItem, playerPositionMs);
        }
    }

    /**
     * Matches the ISO code case-insensitively and returns the first match. It returns null for
     * null, empty or unmatched input.
     */
    private ImaLanguage getImaLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            for (ImaLanguage imaLanguage : ImaLanguage.values()) {
                if (imaLanguage.getIsoCode().equalsIgnoreCase(language)) {
                    return imaLanguage;
                }
            }
        }
        return null;
    }

    protected void setExoDorisImaPlayerCallback(ExoDorisImaDaiPlayerCallback callback) {
        this.playerCallback = callback;
    }

    /**
     * For a live window the result is offset by the window start, e.g. position 30000 in a window
     * starting at 5000 gives 35000. Other windows return the plain position.
     */
    protected long getCurrentOffsetPositionMs() {
        Timeline timeline = getExoPlayer().getCurrentTimeline();
        // An empty timeline has no window to read, so the raw position is returned.
        if (timeline.isEmpty()) {
            return getExoPlayer().getCurrentPosition();
        }
        Timeline.Window window = new Timeline.Window();
        timeline.getWindow(getExoPlayer().getCurrentMediaItemIndex(), window);
        if (window.isLive()) {
            return getExoPlayer().getCurrentPosition() + window.windowStartTimeMs;
        } else {
            return getExoPlayer().getCurrentPosition();
        }
    }

    /**
     * Only onMetadata is handled. Entries other than ID3 text frames and emsg messages are
     * skipped.
     */
    private final Player.Listener metadataOutput = new Player.Listener() {
        @Override
        public void onMetadata(Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    processTextInformationFrame((TextInformationFrame) entry);
                } else if (entry instanceof EventMessage) {
                    processEventMessage((EventMessage) entry);
                }
            }
        }

        // ID3 TXXX user text frames
        private void processTextInformationFrame(TextInformationFrame tif) {
            // Only TXXX frames pass; other ID3 text frames are dropped here.
            if (!tif.id.equals("TXXX")) {
                return;
            }
            Log.d(TAG, "Received user text: " + tif.value);
            if (playerCallback != null) {
                playerCallback.onUserTextReceived(tif.value);
            }
        }

        // MP4/EMSG
        private void processEventMessage(EventMessage event) {
            // The whole emsg payload is decoded with the platform default charset. It is not
            // filtered by scheme or id.
            String userText = new String(event.messageData);
            Log.d(TAG, "Received user text: " + userText);
            if (playerCallback != null) {
                playerCallback.onUserTextReceived(userText);
            }
        }
    };
}
