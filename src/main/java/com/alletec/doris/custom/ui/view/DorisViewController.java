/*
 * Builds the Source for the player from SourceProperties and mirrors player and ad events into the
 * MainViewModel. The constructor installs the translations, and DorisGlue calls createSource once
 * when it gets the player. Each later event overwrites the view model's position, playing state or
 * ad flag.
 */
package com.alletec.doris.custom.ui.view;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;

import com.alletec.doris.custom.ui.DorisGlue;
import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.custom.ui.view.viewmodels.MainViewModel;
import com.alletec.doris.custom.ui.view.viewmodels.UiViewModel;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.ImaDaiProperties;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.entity.TextTrack;

/**
 * Keeps the player's view model in step with the player, and makes the {@link Source} that the
 * {@link SourceProperties} describe.
 */
public class DorisViewController {
    private final SourceProperties sourceProperties;
    private final PlayerView playerView;
    private final MainViewModel mainViewModel;

    public DorisViewController(Context context, SourceProperties sourceProperties, PlayerView playerView,
                               DorisGlue glue, MainViewModel mainViewModel) {
        this.sourceProperties = sourceProperties;
        this.playerView = playerView;
        this.mainViewModel = mainViewModel;
        // Replaced at construction, so the view model must be the one the UI reads.
        mainViewModel.translations = new UiViewModel.UiTranslationViewModel(sourceProperties.translation.map);
    }

    /**
     * The source's ad tag becomes its media item's ad tag, and its Mux data is reported with the title and the
     * player view.
     */
    public Source createSource() {
        SourceProperties.Source source = sourceProperties.source;
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        // An ad configuration is set only when there is a tag; without one the media item has no
        // ads.
        if (source.adTagUrl != null) {
            mediaItemBuilder.setAdsConfiguration(
                new MediaItem.AdsConfiguration.Builder(Uri.parse(source.adTagUrl)).build());
        }
        return new SourceBuilder()
            .setMediaItemBuilder(mediaItemBuilder)
            .setId(sourceProperties.metadata.id)
            .setUrl(source.url)
            .setExtension(sourceProperties.metadata.extension)
            .setDrmParams(source.actionToken)
            .setTextTracks(source.subtitles == null ? null : source.subtitles.toArray(new TextTrack[0]))
            .setMidRollTagUrl(source.midRollTagUrl)
            .setLiveAdSlateUrl(source.liveAdSlateUrl)
            .setImaDaiProperties(source.ima == null ? null : ImaDaiProperties.fromMap(source.ima))
            .setYoSsaiProperties(source.yossai)
            .setMuxProperties(source.mux, sourceProperties.metadata.title, source.playbackQuality, playerView)
            .setShouldPlayOffline(source.shouldPlayOffline)
            .setPreviewBIFUrl(sourceProperties.metadata.previewUrl)
            .setResumePosition(source.resumePosition)
            .setLimitedSeekRange(source.limitedSeekRange)
            .build();
    }

    public void onPlayerEvent(DorisPlayerEvent event) {
        // Every player event overwrites both fields, including the one-second position ticks, so
        // the view model holds the latest snapshot.
        mainViewModel.currentPosition = event.details.currentPosition;
        mainViewModel.isPlaying = event.details.isPlaying;
    }

    public void onAdEvent(DorisAdEvent event) {
        // Only break start and end change the flag; all other ad events leave it as it was.
        if (event.event == DorisAdEvent.Event.AD_BREAK_STARTED) {
            mainViewModel.isAdPlaying = true;
        } else if (event.event == DorisAdEvent.Event.AD_BREAK_ENDED) {
            mainViewModel.isAdPlaying = false;
        }
    }
}
