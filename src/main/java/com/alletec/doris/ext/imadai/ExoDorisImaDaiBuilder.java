/*
 * Extends the base builder with an ad view provider and builds a dynamic ad insertion IMA player
 * from the base settings plus that provider. The setter and build both check that build has not
 * run, so a builder yields one player. build fails while the provider is still null.
 */
package com.alletec.doris.ext.imadai;

import android.content.Context;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.util.Assertions;

import com.alletec.doris.ExoDorisBuilder;

/**
 * Builder for {@link ExoDorisImaDaiPlayer}. The ad view provider must be set before build().
 */
public class ExoDorisImaDaiBuilder extends ExoDorisBuilder {

    private AdViewProvider adViewProvider;

    public ExoDorisImaDaiBuilder(Context context) {
        super(context);
    }

    public ExoDorisImaDaiBuilder setAdViewProvider(AdViewProvider adViewProvider) {
        Assertions.checkState(!buildCalled);
        this.adViewProvider = adViewProvider;
        return this;
    }

    @Override
    public ExoDorisImaDaiPlayer build() {
        Assertions.checkState(!buildCalled);
        buildCalled = true;
        return new ExoDorisImaDaiPlayer(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs,
            forwardIncrementMs, rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView,
            buildParameters(), renderersFactory, clock, networkInterceptor, Assertions.checkNotNull(adViewProvider));
    }
}
