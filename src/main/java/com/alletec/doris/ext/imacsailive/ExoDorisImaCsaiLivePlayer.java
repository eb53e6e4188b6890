package com.alletec.doris.ext.imacsailive;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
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
 * pauses and the source's mid-roll tag plays on the live ad surface. Once the ads end or fail, the rest of the
 * break plays the source's live ad slate, if it has one. At the break's end the ad surface is hidden and the
 * content plays again.
 */
public class ExoDorisImaCsaiLivePlayer extends ExoDorisImaCsaiPlayer {

    private final AdViewProvider adViewProvider;
    @Nullable private final SurfaceView liveAdSurfaceView;
    private final Handler handler;
    private final Runnable endAdBreak = this::endAdBreak;
    @Nullable private Source source;
    @Nullable private ExoDoris adPlayer;
    private boolean slatePlaying;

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
        if (adPlayer != null) {
            handler.removeCallbacks(endAdBreak);
            adPlayer.release();
            adPlayer = null;
        }
        super.release();
    }

    // Only an out-of-network splice starts a break, and only while no break is playing.
    private void onSpliceInsert(SpliceInsertCommand command) {
        if (!enableManifestScte35 || !command.outOfNetworkIndicator || adPlayer != null
            || source == null || source.getMidRollTagUri() == null) {
            return;
        }
        getExoPlayer().pause();
        if (liveAdSurfaceView != null) {
            liveAdSurfaceView.setVisibility(View.VISIBLE);
        }
        slatePlaying = false;
        adPlayer = new ExoDorisImaCsaiBuilder(context)
            .setAdViewProvider(adViewProvider)
            .setSurfaceView(liveAdSurfaceView)
            .build();
        adPlayer.setDorisListener(new DorisPlayerOutput() {
            @Override
            public void onAdEvent(DorisAdEvent event) {
                adHandler.onAdEvent(event);
                if (event.event == DorisAdEvent.Event.AD_BREAK_ENDED || event.event == DorisAdEvent.Event.AD_ERROR) {
                    playSlate();
                }
            }
        });
        adPlayer.load(new SourceBuilder()
            .setMediaItemBuilder(new MediaItem.Builder()
                .setUri(SourceBuilder.CSAI_SILENCE_URI)
                .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(source.getMidRollTagUri()).build()))
            .build());
        handler.postDelayed(endAdBreak, command.breakDurationUs / 1000);
    }

    private void playSlate() {
        if (adPlayer == null || slatePlaying || source == null || source.getLiveAdSlateUri() == null) {
            return;
        }
        slatePlaying = true;
        adPlayer.load(new SourceBuilder().setUri(source.getLiveAdSlateUri()).build());
    }

    private void endAdBreak() {
        if (adPlayer == null) {
            return;
        }
        adPlayer.release();
        adPlayer = null;
        if (liveAdSurfaceView != null) {
            liveAdSurfaceView.setVisibility(View.GONE);
        }
        getExoPlayer().play();
    }
}
