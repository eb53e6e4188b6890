/*
 * Checks that SourceBuilder turns a URL, extension, DRM token, subtitles, ad settings and
 * analytics settings into a Source, and reads the result back through Source getters and the
 * MediaItem's localConfiguration. A builder is single-use: after build, a second build or any
 * setter throws IllegalStateException. A changed source is made by seeding a new builder from an
 * existing Source. The last tests cover YoSsaiProperties parsing its video type and
 * SourceProperties copying its button config and deciding whether to resume.
 */
package com.alletec.doris.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.endeavor.LimitedSeekRange;
import org.robolectric.RuntimeEnvironment;

import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.telrorix.shield.drm.entity.ActionToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SourceBuilderTest {

    /**
     * Lets each test write DRM parameters as JSON and pass them to setDrmParams in the same
     * ActionToken form the builder takes.
     */
    private static ActionToken token(String json) {
        return ActionToken.fromJson(json);
    }

    @Test
    public void buildsSourceWithDrmSubtitlesAndSettings() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Only identity is asserted at the end, so the start of 1000 ms and the open end
        // (C.TIME_UNSET) just need to produce some range object.
        LimitedSeekRange range = LimitedSeekRange.from(1000, C.TIME_UNSET, true);
        Source source = new SourceBuilder()
            .setId("id1")
            .setUrl("https://cdn.test/v.m3u8")
            .setExtension("M3U8")
            .setDrmParams(token("{\"drmScheme\":\"widevine\",\"licensingServerUrl\":\"https://lic.test\","
                + "\"offlineLicense\":\"off\",\"token\":\"t1\"}"))
            .setTextTracks(new TextTrack[]{
                new TextTrack(Uri.parse("https://cdn.test/en.vtt"), null, "en"),
                new TextTrack(Uri.parse("https://cdn.test/fr.srt"), null, "fr"),
                new TextTrack(Uri.parse("https://cdn.test/de.xml"), "application/ttml+xml", "de")})
            .setMidRollTagUrl("https://ads.test/mid")
            .setLiveAdSlateUrl("")
            .setMuxProperties(Collections.singletonMap("env", "k"), "Title", PlaybackQuality.LOW, view)
            .setResumePosition(5000)
            .setLimitedSeekRange(range)
            .build();

        assertEquals("https://cdn.test/v.m3u8", source.getUrl());
        assertEquals(C.TYPE_HLS, source.getContentType());
        MediaItem.DrmConfiguration drm = source.getMediaItem().localConfiguration.drmConfiguration;
        assertEquals(C.WIDEVINE_UUID, drm.scheme);
        assertEquals(Uri.parse("https://lic.test"), drm.licenseUri);
        assertEquals("Bearer t1", drm.licenseRequestHeaders.get("Authorization"));
        assertTrue(drm.licenseRequestHeaders.containsKey("X-DRM-INFO"));
        assertEquals("off", source.getOfflineLicense());
        // Subtitle MIME types are derived from the file extension when none is given (.vtt gives
        // text/vtt, .srt gives application/x-subrip). The explicit type on the third track is
        // kept. Configurations keep the order of the TextTrack array.
        assertEquals("text/vtt", source.getMediaItem().localConfiguration.subtitleConfigurations.get(0).mimeType);
        assertEquals("application/x-subrip",
            source.getMediaItem().localConfiguration.subtitleConfigurations.get(1).mimeType);
        assertEquals("application/ttml+xml",
            source.getMediaItem().localConfiguration.subtitleConfigurations.get(2).mimeType);
        assertEquals(Uri.parse("https://ads.test/mid"), source.getMidRollTagUri());
        // An empty slate URL yields a null URI rather than an empty one, while the mid-roll URL is
        // parsed as given.
        assertNull(source.getLiveAdSlateUri());
        assertEquals("Title", source.getMuxProperties().getVideoTitle());
        assertSame(view, source.getMuxProperties().getView());
        assertEquals(5000, source.getResumePosition());
        assertSame(range, source.getLimitedSeekRange());
        // A mid-roll tag alone does not change the ad type; only an ad tag on the MediaItem
        // (IMA_CSAI) or DAI properties (IMA_DAI) do.
        assertEquals(DorisAdEvent.AdType.NONE, Source.getAdType(source));
    }

    @Test
    public void drmWithoutTokenHasNoHeadersAndUnknownExtensionKeepsType() {
        Source source = new SourceBuilder().setUrl("https://a.test/v").setExtension("mp4")
            .setDrmParams(token("{\"drmScheme\":\"playready\"}")).build();
        assertTrue(source.getMediaItem().localConfiguration.drmConfiguration.licenseRequestHeaders.isEmpty());
        assertEquals(C.PLAYREADY_UUID, source.getMediaItem().localConfiguration.drmConfiguration.scheme);
        // The content type stays -1 for an unmapped extension, but the DRM scheme and an empty
        // header map are still set.
        assertEquals(-1, source.getContentType());
        assertEquals(C.TYPE_DASH, new SourceBuilder().setUrl("x").setExtension("mpd").build().getContentType());
    }

    @Test
    public void imaDaiPropertiesSetTheDaiUri() {
        // DAI sources need no URL. With a content source id and video id, the URL becomes
        // "imadai:" plus the content source id ("123"). With only the asset key in the first
        // argument, it becomes "imadai:" plus the key ("key7"). With neither, build throws.
        Source vod = new SourceBuilder().setUrl("https://a.test/v")
            .setImaDaiProperties(new ImaDaiProperties(null, "123", "v9", null, null, null)).build();
        assertEquals("imadai:123", vod.getUrl());
        assertEquals(DorisAdEvent.AdType.IMA_DAI, Source.getAdType(vod));
        Source live = new SourceBuilder()
            .setImaDaiProperties(new ImaDaiProperties("key7", null, null, null, null, null)).build();
        assertEquals("imadai:key7", live.getUrl());
        assertThrows(IllegalStateException.class, () -> new SourceBuilder()
            .setImaDaiProperties(new ImaDaiProperties(null, null, null, null, null, null)).build());
    }

    @Test
    public void buildChecksOnceUriAndNotBothDaiAndYoSpace() {
        SourceBuilder builder = new SourceBuilder().setUrl("https://a.test/v");
        builder.build();
        assertThrows(IllegalStateException.class, builder::build);
        assertThrows(IllegalStateException.class, () -> builder.setId("x"));
        // A builder with no URL and no DAI properties cannot build.
        assertThrows(IllegalStateException.class, () -> new SourceBuilder().build());
        // DAI and YoSsai properties are mutually exclusive, and build rejects the pair.
        assertThrows(IllegalStateException.class, () -> new SourceBuilder().setUrl("https://a.test/v")
            .setImaDaiProperties(new ImaDaiProperties("k", null, null, null, null, null))
            .setYoSsaiProperties(new YoSsaiProperties.Builder().setYoVideoType("live").build())
            .build());
        // setMediaItemBuilder must come before setUrl; called afterwards it throws, so the tests
        // always pass the MediaItem.Builder first.
        assertThrows(IllegalStateException.class, () -> new SourceBuilder().setUrl("u")
            .setMediaItemBuilder(new MediaItem.Builder()));
    }

    @Test
    public void rebuildGivesAnEqualSourceThatCanChange() {
        // The MediaItem.Builder carrying the pre-roll ad tag is passed first, as required, and
        // that ad tag is what makes the ad type IMA_CSAI.
        Source source = new SourceBuilder()
            .setMediaItemBuilder(new MediaItem.Builder().setAdsConfiguration(
                new MediaItem.AdsConfiguration.Builder(Uri.parse("https://ads.test/pre")).build()))
            .setUrl("https://a.test/v.mpd").setExtension("mpd").setId("i").setResumePosition(7)
            .setPreviewVttTrackUrls(new String[]{"https://a.test/p.vtt"}).build();
        // Seeding a builder from a Source carries over the mediaId, URI, ads configuration,
        // preview VTT URIs and resume position.
        Source copy = new SourceBuilder(source).build();
        assertEquals(source.getMediaItem().mediaId, copy.getMediaItem().mediaId);
        assertEquals(source.getMediaItem().localConfiguration.uri, copy.getMediaItem().localConfiguration.uri);
        assertEquals(Uri.parse("https://ads.test/pre"),
            copy.getMediaItem().localConfiguration.adsConfiguration.adTagUri);
        assertEquals(source.getPreviewVttTrackUris(), copy.getPreviewVttTrackUris());
        assertEquals(7, copy.getResumePosition());
        assertEquals(DorisAdEvent.AdType.IMA_CSAI, Source.getAdType(copy));

        // A seeded builder is still editable. The new URL also becomes the mediaId, and
        // clearAdTagUri drops the ads configuration, so the type falls back to NONE.
        Source moved = new SourceBuilder(source).setUrl("https://b.test/w").clearAdTagUri().build();
        assertEquals("https://b.test/w", moved.getMediaItem().mediaId);
        assertEquals(DorisAdEvent.AdType.NONE, Source.getAdType(moved));
    }

    @Test
    public void yoSpaceTypeMatchesAnyCaseAndNoneBuildsNull() {
        // "dvrLive" matches DVRLIVE regardless of case.
        YoSsaiProperties props = new YoSsaiProperties.Builder().setYoVideoType("dvrLive")
            .setUseProxiedInitialisation(false).build();
        assertEquals(YoSsaiProperties.YoVideoType.DVRLIVE, props.getYoVideoType());
        assertFalse(props.isUseProxiedInitialisation());
        // An unknown type, or no type at all, makes build return null instead of throwing.
        assertNull(new YoSsaiProperties.Builder().setYoVideoType("other").build());
        assertNull(new YoSsaiProperties.Builder().build());
    }

    @Test
    public void sourcePropertiesResumeOnlyWithAPosition() {
        SourceProperties.ButtonConfig buttons = new SourceProperties.ButtonConfig();
        buttons.showBack = true;
        SourceProperties props = new SourceProperties.Builder().setUrl("u").setButtonConfig(buttons).build();
        // Changed after build yet not seen on props, so build takes its own copy of the
        // ButtonConfig.
        buttons.showInfo = true;
        // With no resume position set, hasToResume is false.
        assertFalse(props.hasToResume());
        assertTrue(props.buttonConfig.showBack);
        assertFalse(props.buttonConfig.showInfo);
        // Position 0 counts as a resume position.
        assertTrue(new SourceProperties.Builder().setResumePosition(0).build().hasToResume());
    }
}
