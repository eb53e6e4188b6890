package com.alletec.doris.clipinsertion;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.util.Assertions;

import com.alletec.doris.ExoDorisBuilder;

import javax.annotation.Nullable;

/**
 * Builder whose build() returns an ExoDorisClipInsertionPlayer, adding a second surface for clips
 * to the base builder options.
 */
public class ExoDorisClipInsertionBuilder extends ExoDorisBuilder {

    /**
     * Creates a builder for a player that can switch between the content and a clip.
     *
     * @param context the context.
     */
    public ExoDorisClipInsertionBuilder(Context context) {
        super(context);
    }

    /**
     * Sets the {@link SurfaceView} where the clip video will be displayed.
     *
     * @param surfaceView the {@link SurfaceView}.
     * @return the builder.
     */
    public ExoDorisClipInsertionBuilder setClipSurfaceView(@Nullable SurfaceView surfaceView) {
        // Null is allowed. The clip player then gets no surface, and the clip surface's visibility
        // is never changed.
        this.clipSurfaceView = surfaceView;
        return this;
    }

    @Override
    public ExoDorisClipInsertionPlayer build() {
        // A builder can be used once. A second build() call fails this state check and throws
        // IllegalStateException.
        Assertions.checkState(!buildCalled);
        buildCalled = true;

        return new ExoDorisClipInsertionPlayer(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs,
            forwardIncrementMs, rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView,
            this.buildParameters(), renderersFactory, clock, networkInterceptor, clipSurfaceView);
    }

    @Nullable
    private SurfaceView clipSurfaceView;
}
