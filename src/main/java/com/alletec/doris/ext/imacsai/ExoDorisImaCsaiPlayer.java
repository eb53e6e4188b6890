/*
 * Extends the ExoDoris player with client-side IMA ad insertion. When a source has an ads
 * configuration but no IMA DAI properties, initializeMuxStats replaces any previous ImaAdsLoader
 * with a new one bound to the player. Ad events and errors go through a Mux wrapper when Mux stats
 * exist, and straight to the shared listener otherwise. buildMediaSourceFactory hands the loader
 * and the ad view provider to the media source factory, and release tears the loader down before
 * the parent releases.
 */
package com.alletec.doris.ext.imacsai;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.analytics.MuxImaAdsListener;
import com.alletec.doris.analytics.MuxStats;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.Source;
import com.alletec.doris.plugin.Plugin;
import com.alletec.doris.source.DorisMediaSourceFactory;

import java.util.List;

import okhttp3.Interceptor;

public class ExoDorisImaCsaiPlayer extends ExoDoris {

    private final AdViewProvider adViewProvider;

    /**
     * Null until a source with an ads configuration and no DAI properties is initialized, and null
     * again after release.
     */
    private ImaAdsLoader adsLoader;
    private final ExoDorisImaCsaiListener listener;

    public ExoDorisImaCsaiPlayer(Context context, boolean playWhenReady,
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
                                 AdViewProvider adViewProvider) {
        super(context,
                playWhenReady,
                userAgent,
                loadBufferMs,
                httpTimeoutMs,
                forwardIncrementMs,
                rewindIncrementMs,
                enableManifestScte35,
                playbackQuality,
                plugins,
                surfaceView,
                trackSelectorParameters,
                renderersFactory,
                clock,
                networkInterceptor);
        this.adViewProvider = adViewProvider;
        listener = new ExoDorisImaCsaiListener();
        // Hands the inherited adHandler to the listener, which receives the loader's ad events and
        // errors.
        listener.setAdHandler(adHandler);
    }

    @Override
    protected void initializeMuxStats(Source source) {
        super.initializeMuxStats(source);
        // Sources with IMA DAI properties, or without an ads configuration, leave the current
        // loader as it is.
        if (source.getImaDaiProperties() == null && source.getMediaItem().localConfiguration.adsConfiguration != null) {
            // ad tag URI
            if (adsLoader != null) {
                // Resets the listener and releases the old loader before building a new one, so
                // the old loader does not linger next to it.
                listener.reset();
                adsLoader.release();
            }

            final MuxStats muxStats = getMuxStats();
            MuxImaAdsListener muxImaAdsListener = null;
            if (muxStats != null) {
                // The Mux wrapper gets the same listener as both its event and its error delegate.
                muxImaAdsListener = muxStats.getImaAdsListener(listener, listener);
            }

            adsLoader = new ImaAdsLoader.Builder(context)
                    .setAdEventListener(muxImaAdsListener==null ? listener : muxImaAdsListener)
                    .setAdErrorListener(muxImaAdsListener==null ? listener : muxImaAdsListener)
                    .build();
            // The loader must be bound to the player before it can insert ads into playback.
            adsLoader.setPlayer(getExoPlayer());
        }
    }

    @Override
    protected DorisMediaSourceFactory buildMediaSourceFactory(Source source) {
        // The lambda ignores its configuration and reads the adsLoader field each time it runs, so
        // it returns the current loader, or null if none has been built.
        return super.buildMediaSourceFactory(source)
                .setLocalAdInsertionComponents(configuration -> adsLoader, adViewProvider);
    }

    @Override
    public void release() {
        if (adsLoader != null) {
            listener.reset();
            adsLoader.release();
            // Clearing the field stops a second release from touching the loader and makes the
            // factory lambda return null afterwards.
            adsLoader = null;
        }
        super.release();
    }

}
