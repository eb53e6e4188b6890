/*
 * Holds the base ExoDorisBuilder settings plus an ad view provider and ad labels, and builds one
 * ExoDorisYoSsaiPlayer from them. Every setter and build checks buildCalled, so once build has
 * run, further changes or a second build throw IllegalStateException.
 */
package com.alletec.doris.ext.yossai;

import android.content.Context;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.util.Assertions;

import com.alletec.doris.ExoDorisBuilder;

/**
 * Builder for {@link ExoDorisYoSsaiPlayer}.
 */
public final class ExoDorisYoSsaiBuilder extends ExoDorisBuilder {

    /**
     * Has no default. The player calls getAdViewGroup on it, so it must be set before build.
     */
    private AdViewProvider adViewProvider;
    /**
     * Defaults to a fresh label set, so the overlay still has labels when setAdLabels is never
     * called.
     */
    private YoSsaiAdLabels adLabels = new YoSsaiAdLabels();

    /**
     * Creates a Builder.
     *
     * @param context Any {@link Context}.
     */
    public ExoDorisYoSsaiBuilder(Context context) {
        super(context);
    }

    public ExoDorisYoSsaiBuilder setAdViewProvider(AdViewProvider adViewProvider) {
        Assertions.checkState(!buildCalled);
        this.adViewProvider = adViewProvider;
        return this;
    }

    public ExoDorisYoSsaiBuilder setAdLabels(YoSsaiAdLabels adLabels) {
        Assertions.checkState(!buildCalled);
        this.adLabels = adLabels;
        return this;
    }

    @Override
    public ExoDorisYoSsaiPlayer build() {
        Assertions.checkState(!buildCalled);
        // The flag is set before construction, so even if the constructor throws, a second build
        // call still fails.
        buildCalled = true;
        return new ExoDorisYoSsaiPlayer(
                context,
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
                buildParameters(),
                renderersFactory,
                clock,
                networkInterceptor,
                adViewProvider,
                adLabels
        );
    }
}
