/*
 * Carries a playable item and its settings as immutable fields, set by a package-private
 * constructor that SourceBuilder in this package calls. Besides the getters there are two static
 * helpers. buildSubtitle turns a side-loaded TextTrack into a media item subtitle. getAdType picks
 * the ad flow a source needs from its IMA DAI properties and the media item's ads configuration.
 */
package com.alletec.doris.entity;

import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.endeavor.LimitedSeekRange;

import com.alletec.doris.analytics.MuxData;
import com.alletec.doris.datasaver.PlaybackQuality;

import java.util.List;

/**
 * A playable item: its media item (uri, DRM, subtitles, ad tag) and the settings around it. Built with
 * {@link SourceBuilder}.
 */
public final class Source {
    private final String id;
    private final String extension;
    /**
     * The ad tag the live client-side player plays at each SCTE-35 ad break; when it is null,
     * splices are ignored and the content keeps playing.
     */
    private final Uri midRollTagUri;
    /**
     * The ad tag the live player loads once the mid-roll ads end or fail; when it is null, that
     * step is skipped.
     */
    private final Uri liveAdSlateUri;
    private final MediaItem mediaItem;
    /**
     * When this is set, getAdType reports IMA_DAI whatever the media item's ad tag.
     */
    @Nullable private final ImaDaiProperties imaDaiProperties;
    @Nullable private final YoSsaiProperties yoSsaiProperties;
    @Nullable private final MuxProperties muxProperties;
    private final int contentType;
    private final boolean shouldPlayOffline;
    private final String offlineLicense;
    private final Uri previewBIFUri;
    private final List<Uri> previewVttTrackUris;
    private final Uri audioThumbnailUri;
    private final String audioTitle;
    private final long resumePosition;
    private final LimitedSeekRange limitedSeekRange;

    /**
     * Stores every argument as given, with no null checks or copies; the list of preview VTT uris
     * stays shared with the caller.
     */
    Source(String id, String extension, Uri midRollTagUri, Uri liveAdSlateUri, MediaItem mediaItem,
           @Nullable ImaDaiProperties imaDaiProperties, @Nullable YoSsaiProperties yoSsaiProperties,
           @Nullable MuxProperties muxProperties, int contentType, boolean shouldPlayOffline, String offlineLicense,
           Uri previewBIFUri, List<Uri> previewVttTrackUris, Uri audioThumbnailUri, String audioTitle,
           long resumePosition, LimitedSeekRange limitedSeekRange) {
        this.id = id;
        this.extension = extension;
        this.midRollTagUri = midRollTagUri;
        this.liveAdSlateUri = liveAdSlateUri;
        this.mediaItem = mediaItem;
        this.imaDaiProperties = imaDaiProperties;
        this.yoSsaiProperties = yoSsaiProperties;
        this.muxProperties = muxProperties;
        this.contentType = contentType;
        this.shouldPlayOffline = shouldPlayOffline;
        this.offlineLicense = offlineLicense;
        this.previewBIFUri = previewBIFUri;
        this.previewVttTrackUris = previewVttTrackUris;
        this.audioThumbnailUri = audioThumbnailUri;
        this.audioTitle = audioTitle;
        this.resumePosition = resumePosition;
        this.limitedSeekRange = limitedSeekRange;
    }

    public String getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }

    /** The media item's uri as text. */
    public String getUrl() {
        // Requires a media item built with a uri, because localConfiguration is null without one.
        return mediaItem.localConfiguration.uri.toString();
    }

    public Uri getMidRollTagUri() {
        return midRollTagUri;
    }

    public Uri getLiveAdSlateUri() {
        return liveAdSlateUri;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Nullable
    public ImaDaiProperties getImaDaiProperties() {
        return imaDaiProperties;
    }

    @Nullable
    public YoSsaiProperties getYoSsaiProperties() {
        return yoSsaiProperties;
    }

    @Nullable
    public MuxProperties getMuxProperties() {
        return muxProperties;
    }

    public int getContentType() {
        return contentType;
    }

    public boolean shouldPlayOffline() {
        return shouldPlayOffline;
    }

    public String getOfflineLicense() {
        return offlineLicense;
    }

    public Uri getPreviewBIFUri() {
        return previewBIFUri;
    }

    public List<Uri> getPreviewVttTrackUris() {
        return previewVttTrackUris;
    }

    public Uri getAudioThumbnailUri() {
        return audioThumbnailUri;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public LimitedSeekRange getLimitedSeekRange() {
        return limitedSeekRange;
    }

    /**
     * The track's own MIME type, or the one its uri's extension names (vtt, srt, ttml).
     */
    public static MediaItem.SubtitleConfiguration buildSubtitle(TextTrack textTrack) {
        String mimeType = textTrack.getMimeType();
        if (mimeType == null) {
            // String.valueOf turns a null last segment into "null", which matches no suffix;
            // lower-casing lets e.g. "Subs.VTT" match.
            String path = String.valueOf(textTrack.getUri().getLastPathSegment()).toLowerCase();
            if (path.endsWith(".vtt")) {
                mimeType = "text/vtt";
            } else if (path.endsWith(".srt")) {
                mimeType = "application/x-subrip";
            } else if (path.endsWith(".ttml")) {
                mimeType = "application/ttml+xml";
            }
        }
        // When nothing matches, e.g. "subs.ass", the MIME type stays null and is set as null on
        // the configuration.
        return new MediaItem.SubtitleConfiguration.Builder(textTrack.getUri())
            .setMimeType(mimeType)
            .setLanguage(textTrack.getLanguage())
            .build();
    }

    /**
     * IMA DAI properties win over an ad tag on the media item.
     */
    public static DorisAdEvent.AdType getAdType(Source source) {
        if (source.getImaDaiProperties() != null) {
            return DorisAdEvent.AdType.IMA_DAI;
        }
        // Like getUrl, this needs a local configuration. An ads configuration on it means a
        // client-side tag, as adTagSource in the live player sets.
        return source.getMediaItem().localConfiguration.adsConfiguration != null
            ? DorisAdEvent.AdType.IMA_CSAI
            : DorisAdEvent.AdType.NONE;
    }

    /**
     * Analytics settings: the MuxData, the title, the initial data saver quality (null when unset)
     * and the view. Only the title and the view have getters.
     */
    public static final class MuxProperties {
        private final MuxData muxData;
        private final String videoTitle;
        @Nullable private final PlaybackQuality initialPlaybackQuality;
        private final View view;

        public MuxProperties(MuxData muxData, String videoTitle, @Nullable PlaybackQuality initialPlaybackQuality,
                             View view) {
            this.muxData = muxData;
            this.videoTitle = videoTitle;
            this.initialPlaybackQuality = initialPlaybackQuality;
            this.view = view;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public View getView() {
            return view;
        }
    }
}
