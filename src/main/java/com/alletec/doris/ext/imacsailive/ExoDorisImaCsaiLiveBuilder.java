/*
 * Extends the client-side IMA builder with a surface for live ad breaks and turns SCTE-35 manifest
 * parsing on by default. build passes every base setting, the required ad view provider and the
 * live ad surface to the live player. The surface may stay null; the player then hides and shows
 * only the content surface.
 */
package com.alletec.doris.ext.imacsailive;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.util.Assertions;

import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiBuilder;

/**
 * Builder for {@link ExoDorisImaCsaiLivePlayer}: a live stream whose SCTE-35 ad breaks play the source's mid-roll
 * ads on a second surface. The ad view provider must be set before build().
 */
public class ExoDorisImaCsaiLiveBuilder extends ExoDorisImaCsaiBuilder {

    /**
     * Optional; each ad break's player is built on this surface.
     */
    private SurfaceView liveAdSurfaceView;

    public ExoDorisImaCsaiLiveBuilder(Context context) {
        super(context);
        // The ad breaks are announced by the SCTE-35 markers of the stream's manifest.
        enableManifestScte35 = true;
    }

    public ExoDorisImaCsaiLiveBuilder setLiveAdSurfaceView(SurfaceView liveAdSurfaceView) {
        Assertions.checkState(!buildCalled);
        this.liveAdSurfaceView = liveAdSurfaceView;
        return this;
    }

    @Override
    public ExoDorisImaCsaiLivePlayer build() {
        Assertions.checkState(!buildCalled);
        buildCalled = true;
        return new ExoDorisImaCsaiLivePlayer(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs,
            forwardIncrementMs, rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView,
            buildParameters(), renderersFactory, clock, networkInterceptor, Assertions.checkNotNull(adViewProvider),
            liveAdSurfaceView);
    }
}
