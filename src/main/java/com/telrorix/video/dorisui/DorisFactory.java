/*
 * Builds a Doris instance by joining a glue object to a view controller, a player and an output.
 * create either reuses the player held by an audio service or builds a new one through
 * createPlayer. createPlayer chooses a builder type from the source's ad and clip properties in a
 * fixed priority, then applies the same general settings to every choice. getParametersBuilder
 * turns stored subtitle preferences into track selector parameters, or null when none should be
 * applied.
 */
package com.telrorix.video.dorisui;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.telrorix.video.TrackPreferenceStorage;
import com.alletec.doris.DorisPlayer;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.ExoDorisBuilder;
import com.alletec.doris.clipinsertion.ExoDorisClipInsertionBuilder;
import com.alletec.doris.custom.ui.Doris;
import com.alletec.doris.custom.ui.DorisGlue;
import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.custom.ui.view.DorisOutput;
import com.alletec.doris.custom.ui.view.DorisViewController;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.custom.ui.view.viewmodels.MainViewModel;
import com.alletec.doris.ext.audioonly.AudioService;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiBuilder;
import com.alletec.doris.ext.imacsailive.ExoDorisImaCsaiLiveBuilder;
import com.alletec.doris.ext.imadai.ExoDorisImaDaiBuilder;
import com.alletec.doris.plugin.Plugin;

import java.util.List;

public class DorisFactory {

    private DorisFactory() {
    }

    /**
     * audioService may be null, which makes a new player; the returned Doris keeps whatever
     * audioService was passed, null included.
     */
    public static Doris create(Context context, SourceProperties sourceProperties, PlayerView playerView, MainViewModel mainViewModel, List<Plugin> plugins, AudioService audioService, DorisOutput output) {
        DorisGlue glue = new DorisGlue();

        DorisViewController controller = new DorisViewController(context, sourceProperties, playerView, glue, mainViewModel);
        // Reuse the audio service's player when present, otherwise build a new one
        DorisPlayer player;
        if (audioService != null) {
            player = audioService.getPlayerInstance();
        } else {
            // Fixed values here: no user agent, a load buffer of 0 ms, 30000 ms (30 s) forward and
            // rewind steps, and the player view itself acting as the ad view provider.
            player = createPlayer(
                    context,
                    sourceProperties,
                    null,
                    0,
                    30000L,
                    30000L,
                    plugins,
                    playerView.getSurfaceView(),
                    playerView.getSecondarySurfaceView(),
                    getParametersBuilder(context),
                    playerView
            );
        }
        // Done in both branches, so a player reused from the audio service is also rebound to this
        // new glue before the glue is given its output, view and player.
        player.setDorisListener(glue);

        glue.setOutput(output);
        glue.setView(controller);
        glue.setPlayer(player);
        return new Doris(glue, controller, player, audioService);
    }

    public static ExoDoris createPlayer(@NonNull Context context,
                                 @NonNull SourceProperties sourceProperties,
                                 String userAgent,
                                 int loadBufferInMs,
                                 long forwardIncrementInMs,
                                 long rewindIncrementInMs,
                                 @Nullable List<Plugin> plugins,
                                 @NonNull SurfaceView surfaceView,
                                 SurfaceView clipSurfaceView,
                                 @Nullable DefaultTrackSelector.Parameters.Builder paramsBuilder,
                                 AdViewProvider adViewProvider) {
        ExoDorisBuilder playerBuilder;
        // Checks run in priority order: IMA DAI, then live mid-roll CSAI, then CSAI ad tag, then
        // clip insertion, then a plain builder. A source with both adTagUrl and hasClip therefore
        // gets the CSAI builder and no clip insertion. The three ad builders require a non-null
        // adViewProvider; checkNotNull throws otherwise.
        if (sourceProperties.source.ima != null) {
            playerBuilder = new ExoDorisImaDaiBuilder(context)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider));
        } else if (sourceProperties.source.midRollTagUrl != null) {
            // Live mid-roll ads are rendered on the secondary clip surface, which the clip
            // insertion builder also uses for its clips.
            playerBuilder = new ExoDorisImaCsaiLiveBuilder(context)
                    .setLiveAdSurfaceView(clipSurfaceView)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider));
        } else if (sourceProperties.source.adTagUrl != null) {
            playerBuilder = new ExoDorisImaCsaiBuilder(context)
                    .setAdViewProvider(Assertions.checkNotNull(adViewProvider));
        } else if (sourceProperties.metadata.hasClip) {
            playerBuilder = new ExoDorisClipInsertionBuilder(context)
                    .setClipSurfaceView(clipSurfaceView);
        } else {
            playerBuilder = new ExoDorisBuilder(context);
        }

        // Play starts automatically only when the source does not need to resume; a source with
        // hasToResume true is built with playWhenReady false.
        return playerBuilder
                .setPlayWhenReady(!sourceProperties.hasToResume())
                .setUserAgent(userAgent)
                .setLoadBufferMs(loadBufferInMs)
                .setForwardIncrementMs(forwardIncrementInMs)
                .setRewindIncrementMs(rewindIncrementInMs)
                .setPlugins(plugins)
                .setSurfaceView(surfaceView)
                .setParamsBuilder(paramsBuilder)
                .setPlaybackQuality(sourceProperties.source.playbackQuality)
                .build();
    }

    /**
     * A null result is passed straight through to setParamsBuilder, meaning no stored preferences
     * are applied.
     */
    @Nullable
    private static DefaultTrackSelector.Parameters.Builder getParametersBuilder(Context context) {
        if (context == null) {
            return null;
        }

        DefaultTrackSelector.Parameters.Builder builder = new DefaultTrackSelector.Parameters.Builder(context);
        TrackPreferenceStorage storage = TrackPreferenceStorage.getInstance(context);

        // When storage is disabled the freshly created builder is discarded and null is returned,
        // just as for a null context.
        if (!storage.isEnabled()) {
            return null;
        }
        if (storage.isNoSubtitlePreferred()) {
            // Text tracks flagged as default are excluded from selection, so a default subtitle
            // track is not picked up automatically.
            builder.setDisabledTextTrackSelectionFlags(C.SELECTION_FLAG_DEFAULT);
        } else {
            // Otherwise the stored language is set as preferred; the default-flag exclusion is not
            // applied in this case.
            builder.setPreferredTextLanguage(storage.getPreferredSubtitleLanguage());
        }
        return builder;
    }
}
