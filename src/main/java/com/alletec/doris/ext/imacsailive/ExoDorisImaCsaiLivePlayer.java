/*
 * Runs live content on the inherited player and, for each ad break, a short-lived client-side IMA
 * player built on the live ad surface. A listener on the content player passes each SCTE-35 splice
 * insert to onSpliceInsert, which opens a break. The ad player's events then drive the switch to
 * the slate. endAdBreak, reached by the duration timer or a cue-in, tears the break down. The
 * stored source, the ad player and the two flags are the state these steps share.
 */
package com.alletec.doris.ext.imacsailive;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.Player;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.scte35.SpliceInsertCommand;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiBuilder;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiPlayer;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Live content with client-side mid-roll ads. A SCTE-35 splice insert in the stream starts an ad break: the content
 * pauses and the source's mid-roll tag plays on the live ad surface, in the content surface's place. Once the ads
 * end or fail, the rest of the break plays the source's live ad slate tag, if it has one. A break without a
 * duration lasts until the stream's cue-in, which ends any running break. At the break's end an ad break still
 * open is reported ended, the content surface takes the ad surface's place again and the content plays again.
 */
public class ExoDorisImaCsaiLivePlayer extends ExoDorisImaCsaiPlayer {

    /**
     * Kept so that each break's ad player gets the same ad view provider as the content player.
     */
    private final AdViewProvider adViewProvider;
    @Nullable private final SurfaceView liveAdSurfaceView;
    private final Handler handler;
    /**
     * A single Runnable instance, so that removeCallbacks cancels exactly the timer that
     * postDelayed scheduled.
     */
    private final Runnable endAdBreak = this::endAdBreak;
    /**
     * Set by load and read at each break for its mid-roll and slate tags; while it is null, before
     * the first load, splices are ignored.
     */
    @Nullable private Source source;
    /**
     * Non-null exactly while a break runs; it stops a second break from starting and stops a break
     * from ending twice.
     */
    @Nullable private ExoDoris adPlayer;
    /**
     * Keeps the slate from loading more than once per break, e.g. when the slate's own ads end or
     * fail.
     */
    private boolean slatePlaying;
    /**
     * True while the ad player has reported AD_BREAK_STARTED with no matching AD_BREAK_ENDED, so
     * that endAdBreak can close the break for listeners.
     */
    private boolean adBreakOpen;

    public ExoDorisImaCsaiLivePlayer(Context context, boolean playWhenReady, String userAgent, int loadBufferMs,
                                     long httpTimeoutMs, long forwardIncrementMs, long rewindIncrementMs,
                                     boolean enableManifestScte35, PlaybackQuality playbackQuality,
                                     List<Plugin> plugins, SurfaceView surfaceView,
                                     DefaultTrackSelector.Parameters trackSelectorParameters,
                                     RenderersFactory renderersFactory, Clock clock, Interceptor networkInterceptor,
                                     AdViewProvider adViewProvider, @Nullable SurfaceView liveAdSurfaceView) {
        super(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs, rewindIncrementMs,
            enableManifestScte35, playbackQuality, plugins, surfaceView, trackSelectorParameters, renderersFactory,
            clock, networkInterceptor, adViewProvider);
        this.adViewProvider = adViewProvider;
        this.liveAdSurfaceView = liveAdSurfaceView;
        // Runs on the main looper, so the duration timer runs endAdBreak on the UI thread.
        this.handler = new Handler(context.getMainLooper());
        getExoPlayer().addListener(new Player.Listener() {
            @Override
            public void onMetadata(Metadata metadata) {
                for (int i = 0; i < metadata.length(); i++) {
                    if (metadata.get(i) instanceof SpliceInsertCommand) {
                        onSpliceInsert((SpliceInsertCommand) metadata.get(i));
                    }
                }
            }
        });
    }

    @Override
    public void load(Source source, boolean resetPosition) {
        this.source = source;
        super.load(source, resetPosition);
    }

    @Override
    public void release() {
        // Releasing during a break drops the timer and the ad player without reporting the break's
        // end or showing the content surface again.
        if (adPlayer != null) {
            handler.removeCallbacks(endAdBreak);
            adPlayer.release();
            adPlayer = null;
        }
        super.release();
    }

    // Only an out-of-network splice starts a break, and only while no break is playing; a cue-in ends the break.
    private void onSpliceInsert(SpliceInsertCommand command) {
        if (!enableManifestScte35) {
            return;
        }
        // With no break running, endAdBreak returns at once, so a stray cue-in has no effect.
        if (!command.outOfNetworkIndicator) {
            endAdBreak();
            return;
        }
        // Splices are also ignored before any load, or when the source has no mid-roll tag, and
        // the content keeps playing.
        if (adPlayer != null || source == null || source.getMidRollTagUri() == null) {
            return;
        }
        // The content pauses and its surface hides before the ad player exists, so the break
        // starts on the ad surface.
        getExoPlayer().pause();
        showAdSurface(true);
        slatePlaying = false;
        // A fresh ad player is built for each break, and endAdBreak releases it again.
        adPlayer = new ExoDorisImaCsaiBuilder(context)
            .setAdViewProvider(adViewProvider)
            .setSurfaceView(liveAdSurfaceView)
            .build();
        adPlayer.setDorisListener(new DorisPlayerOutput() {
            @Override
            public void onAdEvent(DorisAdEvent event) {
                adHandler.onAdEvent(event);
                // The flag opens on AD_BREAK_STARTED, stays open through later events and closes
                // on AD_BREAK_ENDED. For example, AD_BREAK_STARTED followed only by AD_ERROR
                // leaves it open, and endAdBreak then reports the end itself.
                adBreakOpen = event.event == DorisAdEvent.Event.AD_BREAK_STARTED
                    || adBreakOpen && event.event != DorisAdEvent.Event.AD_BREAK_ENDED;
                // When the mid-roll ads end or fail the slate takes over; playSlate's own check
                // stops a second load when the slate's ads end too.
                if (event.event == DorisAdEvent.Event.AD_BREAK_ENDED || event.event == DorisAdEvent.Event.AD_ERROR) {
                    playSlate();
                }
            }
        });
        adPlayer.load(adTagSource(source.getMidRollTagUri()));
        if (command.breakDurationUs != C.TIME_UNSET) {
            // breakDurationUs is in microseconds, so dividing by 1000 gives milliseconds; e.g.
            // 30,000,000 gives a 30,000 ms timer.
            handler.postDelayed(endAdBreak, command.breakDurationUs / 1000);
        }
    }

    // An ad tag plays over silence.
    private static Source adTagSource(Uri adTagUri) {
        return new SourceBuilder()
            .setMediaItemBuilder(new MediaItem.Builder()
                .setUri(SourceBuilder.CSAI_SILENCE_URI)
                .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(adTagUri).build()))
            .build();
    }

    private void playSlate() {
        // No slate is played without a running break, a second time in one break, before a load,
        // or when the source has no slate tag.
        if (adPlayer == null || slatePlaying || source == null || source.getLiveAdSlateUri() == null) {
            return;
        }
        slatePlaying = true;
        // Reuses the break's ad player, loading a new silent source whose ad tag is the slate; the
        // surfaces stay as they are.
        adPlayer.load(adTagSource(source.getLiveAdSlateUri()));
    }

    private void endAdBreak() {
        if (adPlayer == null) {
            return;
        }
        // A stale timer from this break could otherwise end the next break early.
        handler.removeCallbacks(endAdBreak);
        adPlayer.release();
        adPlayer = null;
        // Reports the end only if the ad player left a break open, so listeners see each
        // AD_BREAK_STARTED closed once.
        if (adBreakOpen) {
            adBreakOpen = false;
            adHandler.onAdEvent(DorisAdEvent.of(DorisAdEvent.Event.AD_BREAK_ENDED, DorisAdEvent.AdType.IMA_CSAI, null));
        }
        showAdSurface(false);
        getExoPlayer().play();
    }

    // During a break the live ad surface takes the content surface's place.
    private void showAdSurface(boolean show) {
        if (liveAdSurfaceView != null) {
            liveAdSurfaceView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The inherited surfaceView may be null; only the ad surface then changes.
        if (surfaceView != null) {
            surfaceView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
