/*
 * Wraps one ExoPlayer and turns its callbacks into DorisPlayerEvents. Engine callbacks reach
 * playerListener, which calls send; send snapshots the engine into an event and hands it to
 * adHandler, which passes it to the current listener and then to each plugin. A main-looper timer
 * reports the position while playing; it starts and stops on playing changes and stops on release.
 * Each load sets the limited seek range that later seekTo calls clamp through, and replaces the
 * Mux stats. Construct it, set a listener, load, control playback, and release last.
 */
package com.alletec.doris;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.endeavor.LimitedSeekRange;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.analytics.MuxStats;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.AdTagParameters;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.plugin.Plugin;
import com.alletec.doris.source.DorisMediaSourceFactory;

import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;

/**
 * The player: plays {@link Source}s on media3's ExoPlayer and reports what happens to its listener and plugins.
 * Build it with {@link ExoDorisBuilder}.
 */
public class ExoDoris implements DorisPlayer {

    /**
     * Used until a listener is set and whenever null is set, so the event paths never need a null
     * check.
     */
    public static final DorisPlayerOutput DUMMY_PLAYER_OUTPUT = new DorisPlayerOutput() {
    };

    // How often a playing player reports its position.
    private static final long POSITION_UPDATE_INTERVAL_MS = 1000;

    protected final Context context;
    protected final SurfaceView surfaceView;
    protected final String userAgent;
    protected final boolean enableManifestScte35;
    /**
     * Written by load and read by seekTo; before the first load it holds no range, so seeks pass
     * through unchanged.
     */
    protected final TimelineConverter timelineConverter = new TimelineConverter();
    /**
     * Hands each event to the current listener, then to every plugin.
     */
    protected final DorisPlayerOutput adHandler = new DorisPlayerOutput() {
        @Override
        public void onPlayerEvent(DorisPlayerEvent event) {
            // The listener is read at each event, so a setDorisListener call takes effect on the
            // next event; plugins follow in list order.
            listener.onPlayerEvent(event);
            for (Plugin plugin : plugins) {
                plugin.onPlayerEvent(event);
            }
        }

        @Override
        public void onAdEvent(DorisAdEvent event) {
            listener.onAdEvent(event);
            for (Plugin plugin : plugins) {
                plugin.onAdEvent(event);
            }
        }
    };

    /**
     * An empty list when none were given, so the loops in adHandler need no null check.
     */
    private final List<Plugin> plugins;
    private final ExoPlayer exoPlayer;
    /**
     * Bound to the main looper; the position timer and its removals all run through it.
     */
    private final Handler handler;
    private DorisPlayerOutput listener = DUMMY_PLAYER_OUTPUT;
    @Nullable private MuxStats muxStats;

    /**
     * Reschedules itself: each run reports the position and posts itself one interval later, so
     * while playing the listener gets POSITION_CHANGED about every 1000 ms, e.g. at 1 s, 2 s and 3
     * s after play starts.
     */
    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            send(DorisPlayerEvent.Event.POSITION_CHANGED, null);
            handler.postDelayed(this, POSITION_UPDATE_INTERVAL_MS);
        }
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            send(DorisPlayerEvent.Event.STATE_CHANGED, null);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Removing first keeps at most one pending timer; without it, two playing changes in a
            // row would start two chains and double the updates.
            handler.removeCallbacks(positionUpdate);
            if (isPlaying) {
                // The first tick comes one interval after playback starts; the PLAYING_CHANGED
                // event sent just below already carries the starting position.
                handler.postDelayed(positionUpdate, POSITION_UPDATE_INTERVAL_MS);
            }
            send(DorisPlayerEvent.Event.PLAYING_CHANGED, null);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // The engine's exception travels in the event details; other events carry null there.
            send(DorisPlayerEvent.Event.PLAYER_ERROR, error);
        }

        // Every seek, whoever made it, reaches the listener.
        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
                                            int reason) {
            send(DorisPlayerEvent.Event.POSITION_CHANGED, null);
        }
    };

    public ExoDoris(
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
        Interceptor networkInterceptor
    ) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.userAgent = userAgent;
        this.enableManifestScte35 = enableManifestScte35;
        // A null plugin list becomes an empty one, which is never modified here.
        this.plugins = plugins == null ? Collections.emptyList() : plugins;
        this.handler = new Handler(context.getMainLooper());

        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory)
            .setClock(clock)
            .setSeekForwardIncrementMs(forwardIncrementMs)
            .setSeekBackIncrementMs(rewindIncrementMs);
        // A load buffer of 0 keeps the engine's default buffer durations.
        if (loadBufferMs > 0) {
            // Minimum and maximum buffer get the same value, e.g. 30000 keeps about 30 s buffered;
            // the thresholds for starting and resuming playback keep the engine's defaults.
            builder.setLoadControl(new DefaultLoadControl.Builder()
                .setBufferDurationsMs(loadBufferMs, loadBufferMs,
                    DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                    DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .build());
        }
        exoPlayer = builder.build();
        // The playback quality caps the video bitrate; without one the quality is HIGH, which has no cap.
        PlaybackQuality quality = playbackQuality == null ? PlaybackQuality.HIGH : playbackQuality;
        // Only the maximum video bitrate is changed; every other selector setting comes from the
        // given parameters, which must not be null.
        exoPlayer.setTrackSelectionParameters(trackSelectorParameters.buildUpon()
            .setMaxVideoBitrate(quality.maxVideoBitrate)
            .build());
        exoPlayer.setVideoSurfaceView(surfaceView);
        exoPlayer.setPlayWhenReady(playWhenReady);
        // Attached once and never removed here; exoPlayer.release ends the callbacks.
        exoPlayer.addListener(playerListener);
    }

    /**
     * Calls made directly on the engine bypass the timeline converter, so a seek there is not
     * clamped.
     */
    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    @Override
    public void load(Source source) {
        // The one-argument load always resets the position to the source's start or resume point.
        load(source, true);
    }

    /**
     * Playback starts at the source's resume position or, when its limited seek range says so, at the range's
     * start.
     */
    @Override
    public void load(Source source, boolean resetPosition) {
        // Set before the media is built, so later seeks clamp against this source's window rather
        // than the previous source's.
        timelineConverter.setLimitedSeekRange(source.getLimitedSeekRange());
        initializeMuxStats(source);
        MediaSource mediaSource = buildMediaSourceFactory(source).createMediaSource(source.getMediaItem());

        LimitedSeekRange range = source.getLimitedSeekRange();
        // Example: a range starting at 120000 with seekToStart gives 120000 even when the resume
        // position is 30000; an unset start or a false flag uses the resume position.
        long startPositionMs = range != null && range.isSeekToStart() && range.getStartMs() != C.TIME_UNSET
            ? range.getStartMs()
            : source.getResumePosition();
        // A negative start, such as an unset resume position, falls to the overload below; with
        // resetPosition true that starts at the default position, and with false the current
        // position is kept.
        if (resetPosition && startPositionMs >= 0) {
            exoPlayer.setMediaSource(mediaSource, startPositionMs);
        } else {
            exoPlayer.setMediaSource(mediaSource, resetPosition);
        }
        // Loading begins only after prepare; whether playback then starts on its own follows the
        // playWhenReady set in the constructor.
        exoPlayer.prepare();
    }

    @Override
    public void play() {
        exoPlayer.play();
    }

    @Override
    public void pause() {
        exoPlayer.pause();
    }

    @Override
    public void seekTo(long positionMs) {
        // Always stays in the current media item; the position is clamped first, e.g. 60000 with a
        // range of 0 to 45000 becomes 45000.
        exoPlayer.seekTo(exoPlayer.getCurrentMediaItemIndex(), timelineConverter.scaleSeekbarToTimelineMs(positionMs));
    }

    @Override
    public void release() {
        // The timer is cancelled first so no POSITION_CHANGED tries to read a released engine.
        handler.removeCallbacks(positionUpdate);
        if (muxStats != null) {
            muxStats.release();
        }
        exoPlayer.release();
    }

    /**
     * A null listener is replaced with {@link #DUMMY_PLAYER_OUTPUT}.
     */
    @Override
    public void setDorisListener(DorisPlayerOutput output) {
        // The listener is not told of the change; it simply receives events from the next one on.
        listener = output == null ? DUMMY_PLAYER_OUTPUT : output;
    }

    /**
     * Only players of IMA DAI streams act on new ad tag parameters.
     */
    public void replaceAdTagParameters(AdTagParameters adTagParameters, long position, long duration) {
    }

    /**
     * Hands events of a player's ads (such as IMA DAI's, which its wrapper reports) to the listener and plugins.
     */
    public DorisPlayerOutput getAdHandler() {
        return adHandler;
    }

    /**
     * Makes the source's Mux stats (none without Mux properties), releasing the previous ones.
     */
    protected void initializeMuxStats(Source source) {
        // The old stats stop recording before new ones exist, so events of two sources never mix
        // in one list.
        if (muxStats != null) {
            muxStats.release();
        }
        // A source without Mux properties leaves the field null, which release and getMuxStats
        // allow for.
        muxStats = source.getMuxProperties() == null ? null : new MuxStats(source.getMuxProperties());
    }

    @Nullable
    public MuxStats getMuxStats() {
        return muxStats;
    }

    /**
     * Overridable per source; this base ignores the source and returns a new default factory on
     * each load.
     */
    protected DorisMediaSourceFactory buildMediaSourceFactory(Source source) {
        return new DorisMediaSourceFactory();
    }

    /**
     * Each event is a snapshot read from the engine when sent, not from the callback's arguments,
     * so every event type carries the same three fields.
     */
    private void send(DorisPlayerEvent.Event type, @Nullable Exception error) {
        DorisPlayerEvent event = DorisPlayerEvent.of(type);
        event.details.currentPosition = exoPlayer.getCurrentPosition();
        event.details.playbackState = exoPlayer.getPlaybackState();
        event.details.isPlaying = exoPlayer.isPlaying();
        event.details.error = error;
        // Routed through adHandler so player events reach the listener and plugins in the same
        // order as ad events.
        adHandler.onPlayerEvent(event);
    }
}
