/*
 * Extends the base builder with an ad view provider and builds a client-side IMA player from the
 * base builder's settings plus that provider. Each builder builds only once, because the setter
 * and build both check buildCalled. build fails if the provider is still null.
 */
package com.alletec.doris.ext.imacsai;

import android.content.Context;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.util.Assertions;

import com.alletec.doris.ExoDorisBuilder;

/**
 * Builder for {@link ExoDorisImaCsaiPlayer}. The ad view provider must be set before build().
 */
public class ExoDorisImaCsaiBuilder extends ExoDorisBuilder {

    /**
     * Protected so that the live builder can pass it on to its own player.
     */
    protected AdViewProvider adViewProvider;

    public ExoDorisImaCsaiBuilder(Context context) {
        super(context);
    }

    public ExoDorisImaCsaiBuilder setAdViewProvider(AdViewProvider adViewProvider) {
        Assertions.checkState(!buildCalled);
        this.adViewProvider = adViewProvider;
        return this;
    }

    @Override
    public ExoDorisImaCsaiPlayer build() {
        Assertions.checkState(!buildCalled);
        buildCalled = true;
        return new ExoDorisImaCsaiPlayer(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs,
            forwardIncrementMs, rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView,
            buildParameters(), renderersFactory, clock, networkInterceptor, Assertions.checkNotNull(adViewProvider));
    }
}
