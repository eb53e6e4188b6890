// Stand-in for media3's ExoPlayer (not served by any reachable registry). The engine is a renderer, so this is a
// plain stand-in: it keeps the media source, the playback state (prepare makes it ready), playWhenReady, a position
// that moves with its Clock while playing content (it holds while an ad plays in its place) and jumps on seek (a
// discontinuity for the listeners), one window in its timeline, the surface and settings it was given, and tells
// its listeners of changes until it is released. It decodes nothing and opens no connection.
package androidx.media3.exoplayer;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {

    // The schemes of the data sources that the engine has; any other uri fails to load.
    private static final List<String> SCHEMES = Arrays.asList("http", "https", "file", "content", "asset");

    public static final class Builder {
        private final Context context;
        @Nullable private final RenderersFactory renderersFactory;
        private Clock clock = Clock.DEFAULT;
        private long seekForwardIncrementMs = 15_000;
        private long seekBackIncrementMs = 5_000;
        private DefaultLoadControl loadControl = new DefaultLoadControl.Builder().build();

        public Builder(Context context, @Nullable RenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public Builder setClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        public Builder setSeekForwardIncrementMs(long seekForwardIncrementMs) {
            this.seekForwardIncrementMs = seekForwardIncrementMs;
            return this;
        }

        public Builder setSeekBackIncrementMs(long seekBackIncrementMs) {
            this.seekBackIncrementMs = seekBackIncrementMs;
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(this);
        }
    }

    private final Builder settings;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    @Nullable private MediaSource mediaSource;
    @Nullable private SurfaceView surfaceView;
    private DefaultTrackSelector.Parameters trackSelectionParameters;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playingAd;
    private long positionMs;
    private long positionUpdateTimeMs;

    private ExoPlayer(Builder builder) {
        settings = builder;
        trackSelectionParameters = new DefaultTrackSelector.Parameters.Builder(builder.context).build();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        setMediaSource(mediaSource, resetPosition ? 0 : getCurrentPosition());
    }

    public void setMediaSource(MediaSource mediaSource, long startPositionMs) {
        this.mediaSource = mediaSource;
        // Drops to STATE_IDLE in this stub, so prepare() is needed again, while media3 keeps a
        // prepared player preparing the new source.
        update(playWhenReady, STATE_IDLE);
        playingAd = false;
        positionMs = Math.max(0, startPositionMs);
    }

    public void prepare() {
        if (mediaSource == null) {
            return;
        }
        String scheme = getCurrentMediaItem().localConfiguration.uri.getScheme();
        // The error reaches the listeners before prepare() returns in this stub, while media3
        // reports load errors later, once loading on its playback thread fails.
        if (scheme != null && !SCHEMES.contains(scheme)) {
            PlaybackException error = new PlaybackException("Unsupported scheme: " + scheme, null,
                PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
            update(playWhenReady, STATE_IDLE);
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            return;
        }
        mediaSource.prepareSource();
        // Goes straight to STATE_READY within the call here, while media3 passes through
        // STATE_BUFFERING and becomes ready later.
        update(playWhenReady, STATE_READY);
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    public void seekTo(int mediaItemIndex, long positionMs) {
        PositionInfo oldPosition = new PositionInfo(getCurrentPosition());
        this.positionMs = Math.max(0, positionMs);
        positionUpdateTimeMs = settings.clock.elapsedRealtime();
        for (Listener listener : listeners) {
            listener.onPositionDiscontinuity(oldPosition, new PositionInfo(this.positionMs),
                DISCONTINUITY_REASON_SEEK);
        }
    }

    /** Called by the ads loader when an ad starts or stops playing in place of the content. */
    public void setPlayingAd(boolean playingAd) {
        // media3's ExoPlayer has no such setter: it tracks ads itself and reports them through
        // isPlayingAd().
        update(playWhenReady, playbackState);
        this.playingAd = playingAd;
    }

    public long getCurrentPosition() {
        // The position grows without bound in this stub, which has no duration and no ended state,
        // while media3 stops at the item's end and reports STATE_ENDED.
        return isPlaying() && !playingAd
            ? positionMs + settings.clock.elapsedRealtime() - positionUpdateTimeMs
            : positionMs;
    }

    public int getCurrentMediaItemIndex() {
        return 0;
    }

    @Nullable
    public MediaItem getCurrentMediaItem() {
        return mediaSource == null ? null : mediaSource.getMediaItem();
    }

    public Timeline getCurrentTimeline() {
        return mediaSource == null ? Timeline.EMPTY : new Timeline(new Timeline.Window());
    }

    public void setVideoSurfaceView(@Nullable SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Nullable
    public SurfaceView getVideoSurfaceView() {
        return surfaceView;
    }

    public void setTrackSelectionParameters(DefaultTrackSelector.Parameters parameters) {
        trackSelectionParameters = parameters;
    }

    public DefaultTrackSelector.Parameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    public long getSeekForwardIncrement() {
        return settings.seekForwardIncrementMs;
    }

    public long getSeekBackIncrement() {
        return settings.seekBackIncrementMs;
    }

    public Clock getClock() {
        return settings.clock;
    }

    @Nullable
    public RenderersFactory getRenderersFactory() {
        return settings.renderersFactory;
    }

    public DefaultLoadControl getLoadControl() {
        return settings.loadControl;
    }

    /** Hands metadata to the listeners, as a stream's timed metadata would arrive (for tests). */
    public void deliverMetadata(Metadata metadata) {
        for (Listener listener : listeners) {
            listener.onMetadata(metadata);
        }
    }

    public void release() {
        listeners.clear();
        update(false, STATE_IDLE);
        mediaSource = null;
    }

    private void update(boolean playWhenReady, int playbackState) {
        boolean wasPlaying = isPlaying();
        positionMs = getCurrentPosition();
        positionUpdateTimeMs = settings.clock.elapsedRealtime();
        boolean stateChanged = this.playbackState != playbackState;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        for (Listener listener : listeners) {
            if (stateChanged) {
                listener.onPlaybackStateChanged(playbackState);
            }
            if (wasPlaying != isPlaying()) {
                listener.onIsPlayingChanged(isPlaying());
            }
        }
    }
}
