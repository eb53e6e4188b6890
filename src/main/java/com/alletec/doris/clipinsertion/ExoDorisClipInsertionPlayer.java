/*
 * Wraps the content player with a second, short-lived player for clips and routes the user's
 * controls to whichever one is on screen. The inner ClipInsertionPlayer holds the clip player, and
 * its being non-null is the single state that decides the routing in play, pause and seekTo.
 * switchToClip pauses the content, builds a fresh clip player, and swaps which surface is visible.
 * switchToContent undoes this: it releases the clip, shows the content surface again and resumes
 * the content.
 */
package com.alletec.doris.clipinsertion;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.ExoDorisBuilder;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

import okhttp3.Interceptor;

public class ExoDorisClipInsertionPlayer extends ExoDoris {

    /**
     * Created once in the constructor and reused for every clip; each load replaces only the clip
     * player inside it.
     */
    private final ClipInsertionPlayer clipInsertionPlayer;

    public ExoDorisClipInsertionPlayer(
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
        SurfaceView clipSurfaceView
    ) {
        super(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs, rewindIncrementMs,
            enableManifestScte35, playbackQuality, plugins, surfaceView, trackSelectorParameters, renderersFactory, clock,
            networkInterceptor);

        this.clipInsertionPlayer = new ClipInsertionPlayer(clipSurfaceView);
    }

    @Override
    public void play() {
        // While a clip exists, the call goes only to the clip and the paused content is left
        // untouched.
        if (clipInsertionPlayer.isActive()) {
            clipInsertionPlayer.play();
            return;
        }
        super.play();
    }

    @Override
    public void pause() {
        if (clipInsertionPlayer.isActive()) {
            clipInsertionPlayer.pause();
            return;
        }
        super.pause();
    }

    @Override
    public void seekTo(long positionMs) {
        // The position is applied to the clip's own timeline, so the content keeps the position it
        // was paused at.
        if (clipInsertionPlayer.isActive()) {
            clipInsertionPlayer.seekTo(positionMs);
            return;
        }
        super.seekTo(positionMs);
    }

    @Override
    public void release() {
        // The clip goes first so its surface is hidden, then the listener is cleared, and only
        // then is the content player released.
        clipInsertionPlayer.release();
        super.setDorisListener(null);
        super.release();
    }

    /**
     * The content is paused, not released, so switchToContent can resume it. A second call while a
     * clip is active replaces the old clip. With a null URL, load does nothing, so the content
     * stays paused and only a still-loaded earlier clip would play.
     */
    public void switchToClip(String clipUrl) {
        if (getExoPlayer() != null) {
            getExoPlayer().pause();
        }

        clipInsertionPlayer.load(clipUrl);
        // Needed because the clip player is built with playWhenReady false; this call also hides
        // the content surface.
        clipInsertionPlayer.play();
    }

    public void switchToContent() {
        // Without an active clip this returns early, so the content is not resumed here.
        if (!clipInsertionPlayer.isActive()) {
            return;
        }

        clipInsertionPlayer.release();
        // Restores the surface that the clip's play() set to GONE.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }

        if (getExoPlayer() != null) {
            // Resumes the content even if it was paused before the clip started.
            getExoPlayer().play();
        }
    }

    /**
     * Registers itself as the listener of each clip player it creates.
     */
    private class ClipInsertionPlayer implements DorisPlayerOutput {

        private ExoDoris clipPlayer;
        private final SurfaceView clipSurfaceView;

        public ClipInsertionPlayer(SurfaceView clipSurfaceView) {
            this.clipSurfaceView = clipSurfaceView;
        }

        public void load(String clipUrl) {
            if (clipUrl == null) {
                return;
            }

            // Only one clip player exists at a time. This direct release leaves the clip surface's
            // visibility unchanged.
            if (clipPlayer != null) {
                clipPlayer.release();
            }

            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder()
                .setUri(clipUrl);

            Source source = new SourceBuilder()
                .setMediaItemBuilder(mediaItemBuilder)
                .build();

            // Uses the outer player's context and builder defaults, except for the surface and
            // auto-play.
            clipPlayer = new ExoDorisBuilder(context)
                .setPlayWhenReady(false)
                .setSurfaceView(clipSurfaceView)
                .build();

            clipPlayer.setDorisListener(this);
            clipPlayer.load(source);
        }

        public boolean isActive() {
            return clipPlayer != null;
        }

        public void play() {
            if (clipPlayer == null) {
                return;
            }

            if (clipSurfaceView != null) {
                clipSurfaceView.setVisibility(View.VISIBLE);
            }
            if (surfaceView != null) {
                surfaceView.setVisibility(View.GONE);
            }

            clipPlayer.play();
        }

        public void pause() {
            if (clipPlayer == null) {
                return;
            }

            clipPlayer.pause();
        }

        public void seekTo(long positionMs) {
            if (clipPlayer == null) {
                return;
            }

            clipPlayer.seekTo(positionMs);
        }

        /**
         * Hides only the clip surface; switchToContent is what shows the content surface again.
         */
        public void release() {
            if (clipPlayer == null) {
                return;
            }

            if (clipSurfaceView != null) {
                clipSurfaceView.setVisibility(View.GONE);
            }

            clipPlayer.release();
            clipPlayer = null;
        }
    }
}
