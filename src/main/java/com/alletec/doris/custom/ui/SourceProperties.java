/*
 * Holds everything the player UI needs to start one item, grouped into four mutable holders: the
 * stream source, its metadata, UI translations and button visibility. The Builder creates one
 * instance of each holder up front, and each setter writes straight into them. build() wraps those
 * same instances, so a builder's later setter calls also show through every SourceProperties it
 * has already built. Lists and maps are stored as given, not copied.
 */
package com.alletec.doris.custom.ui;

import androidx.media3.common.endeavor.LimitedSeekRange;

import com.telrorix.shield.drm.entity.ActionToken;
import com.alletec.doris.custom.ui.entity.annotation.Annotation;
import com.alletec.doris.custom.ui.entity.playlist.Playlist;
import com.alletec.doris.custom.ui.entity.watermark.Watermark;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.TextTrack;
import com.alletec.doris.entity.YoSsaiProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceProperties {
    public final Source source;
    public final Metadata metadata;
    public final Translation translation;
    public final ButtonConfig buttonConfig;

    /**
     * Stores the holders by reference; nothing is validated or defaulted here.
     */
    public SourceProperties(Source source, Metadata metadata, Translation translation, ButtonConfig buttonConfig) {
        this.source = source;
        this.metadata = metadata;
        this.translation = translation;
        this.buttonConfig = buttonConfig;
    }

    /**
     * -1 is the default that marks "no resume", so any other value counts as resuming. For
     * example, setResumePosition(0) makes this true, while never calling it leaves it false.
     */
    public boolean hasToResume() {
        return source.resumePosition != -1;
    }

    public static class Builder {
        /**
         * Shared with each built SourceProperties rather than copied, so it is mutable after
         * build().
         */
        private final Source source = new Source();
        private final Metadata metadata = new Metadata();
        private final Translation translation = new Translation();
        private final ButtonConfig buttonConfig = new ButtonConfig();

        public Builder setUrl(String url) {
            source.url = url;
            return this;
        }

        public Builder setResumePosition(long resumePosition) {
            source.resumePosition = resumePosition;
            return this;
        }

        public Builder setShouldShowResumeOverlay(boolean shouldShowResumeOverlay) {
            source.shouldShowResumeOverlay = shouldShowResumeOverlay;
            return this;
        }

        public Builder setInitialAudioTrack(String initialAudioTrack) {
            source.initialAudioTrack = initialAudioTrack;
            return this;
        }

        public Builder setInitialSubtitleTrack(String initialSubtitleTrack) {
            source.initialSubtitleTrack = initialSubtitleTrack;
            return this;
        }

        public Builder setPlaybackQuality(PlaybackQuality playbackQuality) {
            source.playbackQuality = playbackQuality;
            return this;
        }

        /**
         * The list is kept by reference, so changes the caller makes to it later are seen here.
         */
        public Builder setSubtitles(List<TextTrack> subtitles) {
            source.subtitles = subtitles;
            return this;
        }

        public Builder setShouldPlayOffline(boolean shouldPlayOffline) {
            source.shouldPlayOffline = shouldPlayOffline;
            return this;
        }

        public Builder setIsAudioOnly(boolean isAudioOnly) {
            source.isAudioOnly = isAudioOnly;
            return this;
        }

        public Builder setIsLive(boolean isLive) {
            source.isLive = isLive;
            return this;
        }

        public Builder setAdTagUrl(String adTagUrl) {
            source.adTagUrl = adTagUrl;
            return this;
        }

        public Builder setMidRollTagUrl(String midRollTagUrl) {
            source.midRollTagUrl = midRollTagUrl;
            return this;
        }

        public Builder setLiveAdSlateUrl(String liveAdSlateUrl) {
            source.liveAdSlateUrl = liveAdSlateUrl;
            return this;
        }

        public Builder setYoSsai(YoSsaiProperties yoSsaiProperties) {
            source.yossai = yoSsaiProperties;
            return this;
        }

        /**
         * The ima, mux and beacon maps are kept as untyped key/value bags and are stored by
         * reference.
         */
        public Builder setIma(Map<String, Object> ima) {
            source.ima = ima;
            return this;
        }

        public Builder setMux(Map<String, Object> mux) {
            source.mux = mux;
            return this;
        }

        public Builder setBeacon(Map<String, Object> beacon) {
            source.beacon = beacon;
            return this;
        }

        public Builder setActionToken(ActionToken actionToken) {
            source.actionToken = actionToken;
            return this;
        }

        public Builder setLimitedSeekRange(LimitedSeekRange limitedSeekRange) {
            source.limitedSeekRange = limitedSeekRange;
            return this;
        }

        public Builder setId(String id) {
            metadata.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            metadata.title = title;
            return this;
        }

        public Builder setStartDate(long startDate) {
            metadata.startDate = startDate;
            return this;
        }

        public Builder setEndDate(long endDate) {
            metadata.endDate = endDate;
            return this;
        }

        public Builder setChannelLogoUrl(String channelLogoUrl) {
            metadata.channelLogoUrl = channelLogoUrl;
            return this;
        }

        public Builder setExtension(String extension) {
            metadata.extension = extension;
            return this;
        }

        public Builder setPreviewUrl(String previewUrl) {
            metadata.previewUrl = previewUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            metadata.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setWatermark(Watermark watermark) {
            metadata.watermark = watermark;
            return this;
        }

        public Builder setAnnotations(List<Annotation> annotations) {
            metadata.annotations = annotations;
            return this;
        }

        public Builder setPlaylist(Playlist playlist) {
            metadata.playlist = playlist;
            return this;
        }

        public Builder setHasClip(boolean hasClip) {
            metadata.hasClip = hasClip;
            return this;
        }

        /**
         * Replaces the default empty map; passing null leaves the map null rather than empty.
         */
        public Builder setTranslations(Map<String, String> translations) {
            translation.map = translations;
            return this;
        }

        /**
         * Copies the seven flags one by one instead of keeping the caller's object, so later
         * changes to config have no effect here. A null config throws a NullPointerException.
         */
        public Builder setButtonConfig(ButtonConfig config) {
            this.buttonConfig.showBack = config.showBack;
            this.buttonConfig.showInfo = config.showInfo;
            this.buttonConfig.showFullScreen = config.showFullScreen;
            this.buttonConfig.showFavourite = config.showFavourite;
            this.buttonConfig.showSettings = config.showSettings;
            this.buttonConfig.showZoom = config.showZoom;
            this.buttonConfig.showShare = config.showShare;
            return this;
        }

        /**
         * Returns the builder's own holder instances, so calling build() twice gives two objects
         * that share the same state.
         */
        public SourceProperties build() {
            return new SourceProperties(source, metadata, translation, buttonConfig);
        }
    }

    public static class Source {
        public String url;
        /**
         * Sentinel read by hasToResume(); any value other than -1 requests a resume.
         */
        public long resumePosition = -1;
        public boolean shouldShowResumeOverlay;
        public String initialAudioTrack;
        public String initialSubtitleTrack;
        /**
         * Stays null unless set.
         */
        public PlaybackQuality playbackQuality;
        public List<TextTrack> subtitles;
        public boolean shouldPlayOffline;
        public boolean isAudioOnly;
        public boolean isLive;
        public String adTagUrl;
        public String midRollTagUrl;
        public String liveAdSlateUrl;
        public YoSsaiProperties yossai;
        public Map<String, Object> ima;
        public Map<String, Object> mux;
        public Map<String, Object> beacon;
        public ActionToken actionToken;
        public LimitedSeekRange limitedSeekRange;
    }

    public static class Metadata {
        public String id;
        public String title;
        /**
         * startDate and endDate default to 0 when not set.
         */
        public long startDate;
        public long endDate;
        public String channelLogoUrl;
        public String extension;
        public String previewUrl;
        public String thumbnailUrl;
        public Watermark watermark;
        public List<Annotation> annotations;
        public Playlist playlist;
        /**
         * Defaults to false when not set.
         */
        public boolean hasClip;
    }

    public static class Translation {
        /**
         * Starts as an empty map rather than null, so lookups work without a null check unless
         * setTranslations(null) was called.
         */
        public Map<String, String> map = new HashMap<>();
    }

    /**
     * Every flag defaults to false, so each button is hidden unless enabled through
     * setButtonConfig.
     */
    public static class ButtonConfig {
        public boolean showBack;
        public boolean showInfo;
        public boolean showFullScreen;
        public boolean showFavourite;
        public boolean showSettings;
        public boolean showZoom;
        public boolean showShare;
    }
}
