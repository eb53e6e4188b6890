package com.alletec.doris.entity;

import static androidx.media3.common.util.Assertions.checkState;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.endeavor.LimitedSeekRange;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.drm.WidevineUtil;

import com.telrorix.shield.drm.entity.ActionToken;
import com.telrorix.shield.drm.utils.Utils;
import com.alletec.doris.analytics.MuxData;
import com.alletec.doris.datasaver.PlaybackQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builder for {@link Source} instances.
 * <p></p>
 * Sources can be rebuilt with {@link #SourceBuilder(Source)}
 * <p></p>
 * Every setter must be called before {@link #build()}.
 * Once you call {@link #build()}, all setters called afterwards will throw {@link IllegalStateException}
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public final class SourceBuilder {

    // Exposed as a constant so other code can refer to this exact uri.
    public static final Uri CSAI_SILENCE_URI = Uri.parse("https://dummy.com/dummy/csai-silence.m3u8");
    // Prefix for media item uris built for IMA DAI sources, followed by the content source id or
    // asset key.
    public static final String SCHEME_DAI = "imadai:";

    private String id;
    private String extension;
    private MediaItem.Builder mediaItemBuilder;
    private Uri midRollTagUri;
    private Uri liveAdSlateUri;
    @Nullable private ImaDaiProperties imaDaiProperties;
    @Nullable private Source.MuxProperties muxProperties;
    @Nullable private YoSsaiProperties yoSsaiProperties;
    // Stays -1 until setContentType or setExtension assigns a type.
    private int contentType = -1;
    private boolean shouldPlayOffline;
    private String offlineLicense;
    private Uri previewBIFUri;
    private List<Uri> previewVttTrackUris = Collections.emptyList();
    private Uri audioThumbnailUri;
    private String audioTitle;
    // Stays -1 until setResumePosition is called.
    private long resumePosition = -1L;
    private LimitedSeekRange limitedSeekRange;
    private boolean buildCalled;

    public SourceBuilder() {
    }

    /**
     * Creates a builder instance that can be built into an equivalent new instance.
     *
     * @param source the source to copy configuration from
     */
    public SourceBuilder(Source source) {
        this.id = source.getId();
        this.extension = source.getExtension();
        this.midRollTagUri = source.getMidRollTagUri();
        this.liveAdSlateUri = source.getLiveAdSlateUri();
        // A built Source always has a non-null localConfiguration because build() checks it, so
        // this dereference holds for any Source from this builder.
        Uri uri = source.getMediaItem().localConfiguration.uri;
        // A media id equal to the old uri string is cleared, so it does not stay attached after
        // setUrl or setUri changes the uri.
        this.mediaItemBuilder = uri.toString().equals(source.getMediaItem().mediaId)
            ? source.getMediaItem().buildUpon().setMediaId(null)
            : source.getMediaItem().buildUpon();
        this.imaDaiProperties = source.getImaDaiProperties();
        this.yoSsaiProperties = source.getYoSsaiProperties();
        this.muxProperties = source.getMuxProperties();
        this.contentType = source.getContentType();
        this.shouldPlayOffline = source.shouldPlayOffline();
        this.offlineLicense = source.getOfflineLicense();
        this.previewBIFUri = source.getPreviewBIFUri();
        // Copied into a new list so this builder and the given source never share one list
        // instance.
        this.previewVttTrackUris = source.getPreviewVttTrackUris().isEmpty()
            ? Collections.emptyList()
            : new ArrayList<>(source.getPreviewVttTrackUris());
        this.audioThumbnailUri = source.getAudioThumbnailUri();
        this.audioTitle = source.getAudioTitle();
        this.resumePosition = source.getResumePosition();
        this.limitedSeekRange = source.getLimitedSeekRange();
        this.buildCalled = false;
    }

    /**
     * The unique id of the source
     */
    public SourceBuilder setId(String id) {
        checkState(!buildCalled);
        this.id = id;
        return this;
    }

    /**
     * Sets the file extension of the source
     * Important: This method also sets the {@link #setContentType(int)}.
     * If contentType is incorrect, you should call the {@link #setContentType(int)} after this method.
     */
    public SourceBuilder setExtension(String extension) {
        checkState(!buildCalled);
        this.extension = extension;
        // A null or unrecognised extension leaves the content type as it was.
        if (extension != null) {
            if (extension.equalsIgnoreCase("m3u8")) {
                setContentType(C.TYPE_HLS);
            } else if (extension.equalsIgnoreCase("mpd")) {
                setContentType(C.TYPE_DASH);
            }
        }
        return this;
    }

    /**
     * The stream url used for this source.
     */
    public SourceBuilder setUrl(String url) {
        checkState(!buildCalled);
        getMediaItemBuilder().setUri(url);
        return this;
    }

    public SourceBuilder setUri(Uri uri) {
        checkState(!buildCalled);
        getMediaItemBuilder().setUri(uri);
        return this;
    }

    public SourceBuilder clearAdTagUri() {
        checkState(!buildCalled);
        if (mediaItemBuilder != null) {
            mediaItemBuilder.setAdsConfiguration(null);
        }
        return this;
    }

    public SourceBuilder setDrmParams(ActionToken actionToken) {
        checkState(!buildCalled);

        // A null token changes nothing, including the offline license.
        if (actionToken != null) {
            MediaItem.DrmConfiguration.Builder drmConfigurationBuilder =
                new MediaItem.DrmConfiguration.Builder(Util.getDrmUuid(actionToken.getDrmScheme()))
                    .setLicenseUri(actionToken.getLicensingServerUrl());

            // The header map is modified in place. X-DRM-INFO is added only when there is at least
            // one other parameter; a null or empty map is passed on as it is.
            Map requestHeaders = Utils.getParams(actionToken);
            if (requestHeaders != null && !requestHeaders.isEmpty()) {
                requestHeaders.put("X-DRM-INFO",
                    WidevineUtil.createXDrmInfoHeader(WidevineUtil.getSystem(C.WIDEVINE_UUID), null));
            }
            drmConfigurationBuilder
                .setLicenseRequestHeaders(requestHeaders)
                .setMultiSession(false);

            getMediaItemBuilder().setDrmConfiguration(drmConfigurationBuilder.build());

            // Replaces any license given earlier through setOfflineLicense.
            setOfflineLicense(actionToken.getOfflineLicense());
        }
        return this;
    }


    public SourceBuilder setTextTracks(TextTrack[] textTracks) {
        checkState(!buildCalled);
        // A null or empty array keeps any subtitles already on the media item builder, such as
        // those copied from a source. A non-empty array replaces them all.
        if (textTracks != null && textTracks.length > 0) {
            List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
            for (TextTrack textTrack : textTracks) {
                subtitles.add(Source.buildSubtitle(textTrack));
            }
            getMediaItemBuilder().setSubtitleConfigurations(subtitles);
        }
        return this;
    }

    /**
     * The ad tag used for the mid-roll ads
     */
    public SourceBuilder setMidRollTagUrl(String midRollTag) {
        checkState(!buildCalled);
        // Null or empty input clears the tag, so this also resets a value copied from a source.
        this.midRollTagUri = TextUtils.isEmpty(midRollTag) ? null : Uri.parse(midRollTag);
        return this;
    }

    /**
     * The ad tag used for the live slate
     */
    public SourceBuilder setLiveAdSlateUrl(String liveAdSlate) {
        checkState(!buildCalled);
        this.liveAdSlateUri = TextUtils.isEmpty(liveAdSlate) ? null : Uri.parse(liveAdSlate);
        return this;
    }

    public SourceBuilder setMediaItemBuilder(MediaItem.Builder mediaItemBuilder) {
        // Allowed only while no media item builder exists. setUrl, setUri, setDrmParams,
        // setTextTracks and the copy constructor all create one, so this must come before them. A
        // null argument is ignored.
        checkState(!buildCalled && this.mediaItemBuilder == null);
        if (mediaItemBuilder != null) {
            this.mediaItemBuilder = mediaItemBuilder;
        }
        return this;
    }

    /**
     * Sets the {@link ImaDaiProperties} that contains the ima sdk settings for playing ads.
     */
    public SourceBuilder setImaDaiProperties(ImaDaiProperties imaDaiProperties) {
        checkState(!buildCalled);
        this.imaDaiProperties = imaDaiProperties;
        return this;
    }

    /**
     * Sets the {@link YoSsaiProperties} that contains the YoSpace settings for playing ads.
     */
    public SourceBuilder setYoSsaiProperties(YoSsaiProperties yoSsaiProperties) {
        checkState(!buildCalled);
        this.yoSsaiProperties = yoSsaiProperties;
        return this;
    }

    /**
     * Sets the {@link Source.MuxProperties} that contains the Mux settings.
     * Ignored if the dictionary or the view is null.
     */
    public SourceBuilder setMuxProperties(Map<String, Object> dictionary, String videoTitle, PlaybackQuality initialPlaybackQuality, View view) {
        checkState(!buildCalled);
        // If the dictionary or view is null, any properties set earlier stay in place.
        if (dictionary != null && view != null) {
            this.muxProperties = new Source.MuxProperties(new MuxData(dictionary), videoTitle, initialPlaybackQuality, view);
        }
        return this;
    }

    /**
     * Sets the {@link Source.MuxProperties} that contains the Mux settings.
     * <p>
     * Calls {@link #setMuxProperties(Map, String, PlaybackQuality, View)} with null {@link PlaybackQuality}
     */
    public SourceBuilder setMuxProperties(Map<String, Object> dictionary, String videoTitle, View view) {
        checkState(!buildCalled);
        //noinspection ConstantConditions
        setMuxProperties(dictionary, videoTitle, null, view);
        return this;
    }

    /**
     * Sets the {@link C.ContentType}, e.g. {@link C#TYPE_OTHER},
     * {@link C#TYPE_HLS} or {@link C#TYPE_DASH}.
     */
    public SourceBuilder setContentType(int contentType) {
        checkState(!buildCalled);
        this.contentType = contentType;
        return this;
    }

    /**
     * Sets should play offline.
     */
    public SourceBuilder setShouldPlayOffline(boolean shouldPlayOffline) {
        checkState(!buildCalled);
        this.shouldPlayOffline = shouldPlayOffline;
        return this;
    }

    /**
     * Sets an offline license for playing offline sources
     */
    public SourceBuilder setOfflineLicense(String offlineLicense) {
        checkState(!buildCalled);
        this.offlineLicense = offlineLicense;
        return this;
    }

    /**
     * Sets the preview BIF uri.
     */
    public SourceBuilder setPreviewBIFUrl(String previewBIFUrl) {
        checkState(!buildCalled);
        // Only null clears the uri; any other string is parsed.
        this.previewBIFUri = previewBIFUrl == null ? null : Uri.parse(previewBIFUrl);
        return this;
    }

    /**
     * Sets the preview VTT url(s).
     */
    public SourceBuilder setPreviewVttTrackUrls(String[] previewVttTrackUrls) {
        checkState(!buildCalled);
        // A null or empty array keeps the current list instead of clearing it.
        int size = previewVttTrackUrls == null ? 0 : previewVttTrackUrls.length;
        if (size > 0) {
            List<Uri> previewVttTrackUris = new ArrayList<>(size);
            for (String url : previewVttTrackUrls) {
                previewVttTrackUris.add(Uri.parse(url));
            }
            this.previewVttTrackUris = previewVttTrackUris;
        }
        return this;
    }

    /**
     * Sets the audio thumbnail uri.
     */
    public SourceBuilder setAudioThumbnailUrl(String audioThumbnailUrl) {
        checkState(!buildCalled);
        this.audioThumbnailUri = audioThumbnailUrl == null ? null : Uri.parse(audioThumbnailUrl);
        return this;
    }

    /**
     * Sets the audio title.
     */
    public SourceBuilder setAudioTitle(String audioTitle) {
        checkState(!buildCalled);
        this.audioTitle = audioTitle;
        return this;
    }

    /**
     * Sets the resume position of the source.
     */
    public SourceBuilder setResumePosition(long resumePositionMs) {
        checkState(!buildCalled);
        this.resumePosition = resumePositionMs;
        return this;
    }

    /**
     * Sets the {@link LimitedSeekRange}.
     */
    public SourceBuilder setLimitedSeekRange(LimitedSeekRange limitedSeekRange) {
        checkState(!buildCalled);
        this.limitedSeekRange = limitedSeekRange;
        return this;
    }


    /**
     * Returns a new {@link Source} instance with the current builder configuration.
     */
    public Source build() {

        // Runs before the check so a DAI source has a uri even without setUrl. When IMA DAI
        // properties are set, their uri replaces any uri given through setUrl or setUri.
        updateMediaItemBuilder();
        MediaItem mediaItem = getMediaItemBuilder().build();
        // Build once, a uri must be present, and IMA DAI and YoSpace properties cannot both be
        // set.
        checkState(!buildCalled && mediaItem.localConfiguration != null
            && (imaDaiProperties == null || yoSsaiProperties == null));


        // From here on every setter throws, so the builder cannot be reused.
        buildCalled = true;
        return new Source(
            id,
            extension,
            midRollTagUri,
            liveAdSlateUri,
            mediaItem,
            imaDaiProperties,
            yoSsaiProperties,
            muxProperties,
            contentType,
            shouldPlayOffline,
            offlineLicense,
            previewBIFUri,
            previewVttTrackUris,
            audioThumbnailUri,
            audioTitle,
            resumePosition,
            limitedSeekRange);
    }

    // For IMA DAI, the media item uri carries the content source id (VOD) or the asset key (live).
    private void updateMediaItemBuilder() {
        if (imaDaiProperties != null) {
            String mediaItemUri = imaDaiProperties.isVod()
                ? imaDaiProperties.getContentSourceId()
                : imaDaiProperties.getAssetKey();
            // A DAI source without its content source id (VOD) or asset key (live) fails here. For
            // example, content source id "123" gives "imadai:123".
            checkState(mediaItemUri != null);
            getMediaItemBuilder().setUri(SCHEME_DAI + mediaItemUri);
        }
    }

    // Created on first use, so setters that touch the media item work without an earlier
    // setMediaItemBuilder call.
    private MediaItem.Builder getMediaItemBuilder() {
        if (mediaItemBuilder == null) {
            mediaItemBuilder = new MediaItem.Builder();
        }
        return mediaItemBuilder;
    }

}
