/*
 * Collects ExoDoris constructor options with defaults: play when ready, a 15 s forward and 5 s
 * back seek step, an 8 s HTTP timeout, HIGH quality and the default clock. The setters are
 * chained; build passes everything to the ExoDoris constructor in one call. checkState allows one
 * build per builder and no setters afterwards.
 */
package com.alletec.doris;

import static androidx.media3.common.util.Assertions.checkState;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Builder for {@link ExoDoris}. Every setter must be called before {@link #build()}; afterwards they throw
 * {@link IllegalStateException}.
 */
public class ExoDorisBuilder {

    protected final Context context;
    protected boolean playWhenReady = true;
    protected String userAgent;
    protected int loadBufferMs;
    /**
     * No setter here changes this; since the field is protected, a subclass can.
     */
    protected long httpTimeoutMs = 8_000;
    protected long forwardIncrementMs = 15_000;
    protected long rewindIncrementMs = 5_000;
    protected boolean enableManifestScte35;
    protected PlaybackQuality playbackQuality = PlaybackQuality.HIGH;
    protected List<Plugin> plugins;
    protected SurfaceView surfaceView;
    /**
     * Passed to ExoPlayer.Builder as it is; no setter here changes it.
     */
    @Nullable protected RenderersFactory renderersFactory;
    protected Clock clock = Clock.DEFAULT;
    @Nullable protected Interceptor networkInterceptor;
    /**
     * Protected so a subclass's own setters can apply the same once-only check.
     */
    protected boolean buildCalled;
    /**
     * Read only when build runs, through buildParameters.
     */
    @Nullable private DefaultTrackSelector.Parameters.Builder paramsBuilder;

    public ExoDorisBuilder(Context context) {
        this.context = context;
    }

    public ExoDorisBuilder setPlayWhenReady(boolean playWhenReady) {
        checkState(!buildCalled);
        this.playWhenReady = playWhenReady;
        return this;
    }

    public ExoDorisBuilder setUserAgent(String userAgent) {
        checkState(!buildCalled);
        this.userAgent = userAgent;
        return this;
    }

    /** 0 keeps the engine's default buffer. */
    public ExoDorisBuilder setLoadBufferMs(int loadBufferMs) {
        checkState(!buildCalled);
        this.loadBufferMs = loadBufferMs;
        return this;
    }

    public ExoDorisBuilder setForwardIncrementMs(long forwardIncrementMs) {
        checkState(!buildCalled);
        this.forwardIncrementMs = forwardIncrementMs;
        return this;
    }

    public ExoDorisBuilder setRewindIncrementMs(long rewindIncrementMs) {
        checkState(!buildCalled);
        this.rewindIncrementMs = rewindIncrementMs;
        return this;
    }

    /**
     * Null is allowed; ExoDoris turns it into an empty list.
     */
    public ExoDorisBuilder setPlugins(@Nullable List<Plugin> plugins) {
        checkState(!buildCalled);
        this.plugins = plugins;
        return this;
    }

    /**
     * Stays null unless set; ExoDoris hands it to the engine as the video surface.
     */
    public ExoDorisBuilder setSurfaceView(SurfaceView surfaceView) {
        checkState(!buildCalled);
        this.surfaceView = surfaceView;
        return this;
    }

    /** Null keeps the default track selector parameters. */
    public ExoDorisBuilder setParamsBuilder(@Nullable DefaultTrackSelector.Parameters.Builder paramsBuilder) {
        checkState(!buildCalled);
        this.paramsBuilder = paramsBuilder;
        return this;
    }

    /** Null means HIGH. */
    public ExoDorisBuilder setPlaybackQuality(@Nullable PlaybackQuality playbackQuality) {
        checkState(!buildCalled);
        // Stored as given, null included; the switch to HIGH happens in the ExoDoris constructor.
        this.playbackQuality = playbackQuality;
        return this;
    }

    /**
     * Runs inside build, so changes made to a given params builder after setParamsBuilder, but
     * before build, still apply.
     */
    protected DefaultTrackSelector.Parameters buildParameters() {
        return paramsBuilder != null
            ? paramsBuilder.build()
            : new DefaultTrackSelector.Parameters.Builder(context).build();
    }

    public ExoDoris build() {
        checkState(!buildCalled);
        // Set before the constructor runs, so even if construction throws, this builder cannot
        // build again.
        buildCalled = true;
        return new ExoDoris(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs,
            rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView, buildParameters(),
            renderersFactory, clock, networkInterceptor);
    }
}
