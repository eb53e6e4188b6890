/*
 * Robolectric tests feed RNPropsParser the nested maps a React Native bridge would deliver, built
 * with JavaOnlyMap and JavaOnlyArray, and check the SourceProperties it returns, along with its
 * smaller parsers and BeaconError lookups. unit builds a v2 ad entry (insertionType, adFormat,
 * adTagUrl) and unitV1 a v1 entry with a position and a nested vastUrl, so one source can mix both
 * ad schemas and the test can show which wins. The cases pin down unit conversions (seconds to
 * milliseconds, doubles truncated), which entries are dropped, the defaults used when keys are
 * missing, and when the whole parse yields null.
 */
package com.telrorix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Pair;

import androidx.media3.common.C;

import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.custom.ui.entity.annotation.Annotation;
import com.alletec.doris.custom.ui.entity.program.ProgramInfo;
import com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.telrorix.video.beacon.entity.BeaconError;
import com.telrorix.video.dorisui.realm.RealmConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNPropsParserTest {

    private static JavaOnlyMap unit(String type, String format, String tag) {
        return JavaOnlyMap.of("insertionType", type, "adFormat", format, "adTagUrl", tag);
    }

    private static JavaOnlyMap unitV1(String position, String vastUrl) {
        return JavaOnlyMap.of("insertionType", "csai", "inStreamAdPosition", position,
            "params", JavaOnlyMap.of("vastUrl", vastUrl));
    }

    @Test
    public void parsesLiveVideoData() {
        // A live source that carries every ad schema at once: a plain adTagUrl, four v2 units (one
        // SSAI, one lower-case csai vod_vmap, two CSAI midrolls) and a v1 preroll.
        JavaOnlyMap source = JavaOnlyMap.of(
            "uri", "https://cdn.test/live.m3u8", "id", "c1", "extension", "m3u8", "type", "LIVE",
            "resumePosition", 12.4, "adTagUrl", "https://ads.test/plain",
            "adsv2", JavaOnlyArray.of(unit("SSAI", "PREROLL", "https://ads.test/ssai"),
                unit("csai", "vod_vmap", "https://ads.test/pre"), unit("CSAI", "MIDROLL", "https://ads.test/mid"),
                unit("CSAI", "MIDROLL", "https://ads.test/mid2")),
            "ads", JavaOnlyMap.of("adUnits", JavaOnlyArray.of(unitV1("PREROLL", "https://ads.test/v1"))),
            "liveAdSlateUrl", "https://cdn.test/slate.m3u8",
            "ima", JavaOnlyMap.of("assetKey", "k1"),
            "config", JavaOnlyMap.of("beacon", JavaOnlyMap.of("url", "https://b.test"),
                "muxData", JavaOnlyMap.of("env_key", "e")),
            "drm", JavaOnlyMap.of("drmScheme", "widevine", "licensingServerUrl", "https://lic.test"),
            "metadata", JavaOnlyMap.of("watermark", "https://img.test/w.png"),
            "subtitles", JavaOnlyArray.of(
                JavaOnlyMap.of("uri", "https://s.test/en.vtt", "language", "en"),
                JavaOnlyMap.of("uri", "https://s.test/en2.vtt", "language", "en"),
                JavaOnlyMap.of("uri", "https://s.test/fr.scc", "language", "fr", "format", "SCC"),
                JavaOnlyMap.of("language", "de"),
                JavaOnlyMap.of("uri", "https://s.test/es.vtt", "language", "es")),
            "selectedPlaybackQuality", "medium", "isAudioOnly", true,
            "nowPlaying", JavaOnlyMap.of("title", "News", "startDate", 1000.9, "endDate", 2000.0));
        // Numbers arrive as doubles, as they do from the JS bridge, so the asserts below show how
        // each is narrowed.
        JavaOnlyMap config = JavaOnlyMap.of(
            "playlist", JavaOnlyMap.of("headIndex", 1.0, "items", JavaOnlyArray.of(JavaOnlyMap.of(
                "id", 42.0, "title", "Next", "type", "VOD", "resumePosition", 3.0, "duration", 60.0))),
            "annotations", JavaOnlyArray.of(JavaOnlyMap.of("name", "Goal", "position", 2.5)),
            "translations", JavaOnlyMap.of("player_error_message", "Fehler"),
            "buttons", JavaOnlyMap.of("back", true, "share", true),
            "overlayConfig", JavaOnlyMap.of("type", "o", "components", JavaOnlyArray.of(
                JavaOnlyMap.of("name", "n", "type", "tvx", "initialProps", JavaOnlyMap.of("a", "b")))));

        SourceProperties props = RNPropsParser.parseVideoData(JavaOnlyMap.of("source", source, "config", config));

        assertEquals("https://cdn.test/live.m3u8", props.source.url);
        assertTrue(props.source.isLive);
        assertTrue(props.source.isAudioOnly);
        // For a live source 12.4 only truncates to 12, while the VOD case below turns the same
        // value into 12000.
        assertEquals(12, props.source.resumePosition);
        // The csai vod_vmap unit wins over both the plain adTagUrl and the v1 preroll, so
        // lower-case insertion types still count; the SSAI unit is not used.
        assertEquals("https://ads.test/pre", props.source.adTagUrl);
        // Of the two CSAI midrolls only the first is kept.
        assertEquals("https://ads.test/mid", props.source.midRollTagUrl);
        assertEquals("https://cdn.test/slate.m3u8", props.source.liveAdSlateUrl);
        assertEquals("k1", props.source.ima.get("assetKey"));
        assertEquals("https://b.test", props.source.beacon.get("url"));
        assertEquals("e", props.source.mux.get("env_key"));
        // The drm map ends up in actionToken, which exposes the license server URL.
        assertEquals("https://lic.test", props.source.actionToken.getLicensingServerUrl());
        assertEquals(PlaybackQuality.MEDIUM, props.source.playbackQuality);
        // Of five subtitle entries only en.vtt and es.vtt remain: a second 'en' entry, the
        // SCC-format fr entry and the de entry without a uri are all dropped.
        assertEquals(2, props.source.subtitles.size());
        assertEquals(Uri.parse("https://s.test/en.vtt"), props.source.subtitles.get(0).getUri());
        assertEquals("es", props.source.subtitles.get(1).getLanguage());
        assertEquals("c1", props.metadata.id);
        assertEquals("News", props.metadata.title);
        // startDate 1000.9 truncates to 1000 rather than rounding up.
        assertEquals(1000, props.metadata.startDate);
        assertEquals("m3u8", props.metadata.extension);
        assertEquals("https://img.test/w.png", props.metadata.watermark.imageUrl);
        // hasClip is true for this live source with a slate URL; the VOD source below, also given
        // a slate URL, gets false.
        assertTrue(props.metadata.hasClip);
        assertEquals(1, props.metadata.playlist.headIndex);
        // The numeric id 42.0 becomes the string "42", without the decimal part.
        assertEquals("42", props.metadata.playlist.items.get(0).id);
        // An annotation at 2.5 seconds becomes 2500 ms.
        assertEquals(2500, props.metadata.annotations.get(0).positionMs);
        assertEquals("Fehler", props.translation.map.get("player_error_message"));
        assertTrue(props.buttonConfig.showBack);
        assertTrue(props.buttonConfig.showShare);
        // A button missing from the buttons map defaults to hidden.
        assertFalse(props.buttonConfig.showInfo);
    }

    @Test
    public void vodRulesForResumeAdsAndSeekRange() {
        // A VOD source with a file uri, a plain ad tag and a slate URL, whose v1 units are a
        // midroll and a preroll with an empty vastUrl.
        JavaOnlyMap vod = JavaOnlyMap.of("uri", "file://v.mp4", "resumePosition", 12.4,
            "adTagUrl", "https://ads.test/plain", "liveAdSlateUrl", "https://cdn.test/slate",
            "ads", JavaOnlyMap.of("adUnits", JavaOnlyArray.of(unitV1("MIDROLL", "https://ads.test/m1"),
                unitV1("PREROLL", ""))));
        SourceProperties props = RNPropsParser.parseVideoData(JavaOnlyMap.of("source", vod));
        // 12.4 s gives 12000 ms rather than 12400, so the seconds are truncated before being
        // multiplied.
        assertEquals(12000, props.source.resumePosition);
        // The empty v1 preroll does not replace the plain ad tag, and the v1 midroll does not
        // become midRollTagUrl.
        assertEquals("https://ads.test/plain", props.source.adTagUrl);
        assertNull(props.source.midRollTagUrl);
        // For VOD the slate URL is dropped, and with no drm map actionToken stays null.
        assertNull(props.source.liveAdSlateUrl);
        assertNull(props.source.actionToken);
        assertFalse(props.metadata.hasClip);
        // With no selectedPlaybackQuality the quality defaults to HIGH, and with no nowPlaying the
        // title is that of ProgramInfo.EMPTY.
        assertEquals(PlaybackQuality.HIGH, props.source.playbackQuality);
        assertEquals(ProgramInfo.EMPTY.getTitle(), props.metadata.title);

        // Only the end is given: the start stays C.TIME_UNSET, 9000.4 truncates to 9000, and the
        // resume position becomes -1 even though 30.0 was passed.
        JavaOnlyMap ranged = JavaOnlyMap.of("uri", "asset://v", "resumePosition", 30.0,
            "limitedSeekableRange", JavaOnlyMap.of("end", 9000.4, "seekToStart", true));
        props = RNPropsParser.parseVideoData(JavaOnlyMap.of("source", ranged));
        assertEquals(-1, props.source.resumePosition);
        assertEquals(C.TIME_UNSET, props.source.limitedSeekRange.getStartMs());
        assertEquals(9000, props.source.limitedSeekRange.getEndMs());
        assertTrue(props.source.limitedSeekRange.isSeekToStart());

        // A resume position of 0 also maps to -1.
        assertEquals(-1, RNPropsParser.parseVideoData(JavaOnlyMap.of("source",
            JavaOnlyMap.of("uri", "https://v", "resumePosition", 0.0))).source.resumePosition);
        // An ftp uri makes the whole parse return null, while the file and asset uris above are
        // accepted; a map without a source and a null map also give null.
        assertNull(RNPropsParser.parseVideoData(JavaOnlyMap.of("source", JavaOnlyMap.of("uri", "ftp://v"))));
        assertNull(RNPropsParser.parseVideoData(JavaOnlyMap.of("config", JavaOnlyMap.of())));
        assertNull(RNPropsParser.parseVideoData(null));
    }

    @Test
    public void otherParsers() {
        // With two v1 prerolls the first is kept, and the second element stays null because no
        // midroll unit is given.
        Pair<String, String> v1 = RNPropsParser.parseAdUnits(JavaOnlyMap.of("ads", JavaOnlyMap.of("adUnits",
            JavaOnlyArray.of(unitV1("PREROLL", "https://a/1"), unitV1("PREROLL", "https://a/2")))));
        assertEquals("https://a/1", v1.first);
        assertNull(v1.second);
        assertNull(RNPropsParser.parseAdUnits(JavaOnlyMap.of()));
        // An empty adsv2 array gives no pair at all, while an array holding only an SSAI unit
        // gives a pair whose first element is null.
        assertNull(RNPropsParser.parseAdUnitsV2(JavaOnlyMap.of("adsv2", JavaOnlyArray.of())));
        Pair<String, String> ssaiOnly = RNPropsParser.parseAdUnitsV2(
            JavaOnlyMap.of("adsv2", JavaOnlyArray.of(unit("SSAI", "PREROLL", "https://a/s"))));
        assertNull(ssaiOnly.first);

        // Null input gives an empty list, not null.
        List<Annotation> annotations = RNPropsParser.parseAnnotations(null);
        assertTrue(annotations.isEmpty());
        // A missing overlayConfig gives null, while an empty one gives an overlay with no
        // components.
        assertNull(RNPropsParser.parseOverlayConfig(JavaOnlyMap.of("config", JavaOnlyMap.of())));
        assertTrue(RNPropsParser.parseOverlayConfig(JavaOnlyMap.of("config",
            JavaOnlyMap.of("overlayConfig", JavaOnlyMap.of()))).components.isEmpty());
        // Null input returns the shared EMPTY instance itself, not a copy.
        assertSame(ProgramInfo.EMPTY, RNPropsParser.parseNowPlaying(null));

        // Realm settings are read from both maps: isPipEnabled from config and
        // progressUpdateInterval from source, where 5.0 s becomes 5000 ms; unset flags read false.
        RealmConfig realm = RNPropsParser.parseRealmConfig(JavaOnlyMap.of(
            "config", JavaOnlyMap.of("isPipEnabled", true),
            "source", JavaOnlyMap.of("progressUpdateInterval", 5.0)));
        assertTrue(realm.isPipEnabled);
        assertFalse(realm.shouldSaveSubtitleSelection);
        assertEquals(5000, realm.progressUpdateInterval);
        // A null map still yields a RealmConfig, with an interval of 0.
        assertEquals(0, RNPropsParser.parseRealmConfig(null).progressUpdateInterval);

        // Names match regardless of case ('Low' gives LOW, 'medium' above gave MEDIUM) and an
        // unknown name falls back to HIGH, but a null map gives null.
        assertNull(RNPropsParser.parsePlaybackQuality(null));
        assertEquals(PlaybackQuality.LOW,
            RNPropsParser.parsePlaybackQuality(JavaOnlyMap.of("selectedPlaybackQuality", "Low")));
        assertEquals(PlaybackQuality.HIGH,
            RNPropsParser.parsePlaybackQuality(JavaOnlyMap.of("selectedPlaybackQuality", "ultra")));
        // An empty map gives null rather than an empty map.
        assertNull(RNPropsParser.toStringMap(JavaOnlyMap.of()));
        assertEquals(Collections.singletonMap("a", "b"), RNPropsParser.toStringMap(JavaOnlyMap.of("a", "b")));
    }

    @Test
    public void beaconErrorTitlesAndMessages() {
        // Only the forbidden-territory text is translated, so the other messages and titles must
        // come from built-in defaults.
        UiTranslationViewModel labels = new UiTranslationViewModel(
            Collections.singletonMap("player_error_forbidden_territory", "Not here"));
        // The forbidden-territory error carries code 403, takes its message from the translation
        // and keeps the default English title.
        BeaconError.Info territory = BeaconError.error(BeaconError.VIDEO_FORBIDDEN_TERRITORY).getInfo(labels);
        assertEquals(403, territory.code);
        assertEquals("Not here", territory.message);
        assertEquals("Something went wrong", territory.title);
        // CONFLICT has no translation here, so its built-in English message is used.
        assertEquals("This video is playing on too many devices.",
            BeaconError.error(BeaconError.CONFLICT).getInfo(labels).message);
        // An unknown code such as 418 is reported as VIDEO_ERROR with no message.
        BeaconError.Info other = BeaconError.error(418).getInfo(labels);
        assertEquals(BeaconError.VIDEO_ERROR, other.code);
        assertNull(other.message);
    }
}
