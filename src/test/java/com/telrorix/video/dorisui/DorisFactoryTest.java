/*
 * Robolectric tests for DorisFactory. createPlayer must pick an ExoDoris subclass from the ad and
 * clip fields of a SourceProperties, and create must build a Doris whose player has loaded the
 * source, applies the stored subtitle preference, and reports to a DorisOutput and the
 * MainViewModel. One PlayerView supplies the surfaces and the view for every call. Tests that play
 * ads advance Robolectric's main looper so that ad and playback callbacks run, and the DAI test
 * sets global ImaSdkFactory state that it clears again at its end.
 */
package com.telrorix.video.dorisui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.clipinsertion.ExoDorisClipInsertionPlayer;
import com.alletec.doris.custom.ui.Doris;
import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.custom.ui.view.DorisOutput;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.custom.ui.view.viewmodels.MainViewModel;
import com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel.StringId;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.ext.audioonly.AudioService;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiPlayer;
import com.alletec.doris.ext.imacsailive.ExoDorisImaCsaiLivePlayer;
import com.alletec.doris.ext.imadai.ExoDorisImaDaiPlayer;
import com.facebook.react.bridge.JavaOnlyArray;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.facebook.react.bridge.JavaOnlyMap;
import com.telrorix.video.RNPropsParser;
import com.telrorix.video.TrackPreferenceStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DorisFactoryTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Created once per test and passed into every factory call, both for its surfaces and as the
     * view itself.
     */
    private final PlayerView playerView = new PlayerView(context);

    private ExoDoris createPlayer(SourceProperties props) {
        // Both increments are 30000 ms and the playerView goes in the last slot; the remaining
        // slots are null or 0.
        return DorisFactory.createPlayer(context, props, null, 0, 30000L, 30000L, null,
            playerView.getSurfaceView(), playerView.getSecondarySurfaceView(), null, playerView);
    }

    @Test
    public void picksThePlayerBySourceProperties() {
        // The builder is shared, so each setter below changes it for every later build; the order
        // of the asserts is therefore the order of precedence: an ima map gives DAI, then a
        // midroll tag gives CSAI live, then an ad tag gives CSAI, then hasClip gives clip
        // insertion, and otherwise a plain ExoDoris.
        SourceProperties.Builder all = new SourceProperties.Builder().setIma(Collections.emptyMap())
            .setMidRollTagUrl("m").setAdTagUrl("a").setHasClip(true);
        assertEquals(ExoDorisImaDaiPlayer.class, createPlayer(all.build()).getClass());
        assertEquals(ExoDorisImaCsaiLivePlayer.class, createPlayer(all.setIma(null).build()).getClass());
        assertEquals(ExoDorisImaCsaiPlayer.class, createPlayer(all.setMidRollTagUrl(null).build()).getClass());
        assertEquals(ExoDorisClipInsertionPlayer.class, createPlayer(all.setAdTagUrl(null).build()).getClass());
        ExoDoris plain = createPlayer(all.setHasClip(false).build());
        assertEquals(ExoDoris.class, plain.getClass());
        // Without a resume position playback starts once ready; adding a resume position on a
        // later build turns that off.
        assertTrue(plain.getExoPlayer().getPlayWhenReady());
        assertEquals(30000L, plain.getExoPlayer().getSeekBackIncrement());
        assertFalse(createPlayer(all.setResumePosition(10).build()).getExoPlayer().getPlayWhenReady());

        // Only an ad tag is set, so a CSAI player is chosen; with the secondary surface and the
        // last argument null instead of the playerView, creation throws NullPointerException.
        SourceProperties ads = new SourceProperties.Builder().setAdTagUrl("a").build();
        assertThrows(NullPointerException.class, () -> DorisFactory.createPlayer(context, ads, null, 0, 0, 0,
            null, playerView.getSurfaceView(), null, null, null));
    }

    @Test
    public void storedSubtitlePreferenceReachesTheTrackSelector() {
        SourceProperties props = new SourceProperties.Builder().setUrl("https://cdn.test/v.m3u8").build();
        // With nothing stored, no text language is preferred and no selection flag is ignored.
        DefaultTrackSelector.Parameters off = parameters(props);
        assertNull(off.preferredTextLanguage);
        assertEquals(0, off.ignoredTextSelectionFlags);

        // The language is stored through TrackPreferenceStorage and picked up by the next create.
        TrackPreferenceStorage.getInstance(context).setPreferredSubtitleLanguage("de");
        assertEquals("de", parameters(props).preferredTextLanguage);

        // Clearing a stored language is expected to differ from never storing one: the default
        // flag is then ignored, so a subtitle track is not picked just for being marked default.
        TrackPreferenceStorage.getInstance(context).setPreferredSubtitleLanguage(null);
        assertEquals(C.SELECTION_FLAG_DEFAULT, parameters(props).ignoredTextSelectionFlags);
    }

    /**
     * Builds a new Doris on each call, so the parameters reflect the storage at that moment.
     */
    private DefaultTrackSelector.Parameters parameters(SourceProperties props) {
        Doris doris = DorisFactory.create(context, props, playerView, new MainViewModel(), null, null, null);
        return ((ExoDoris) doris.player).getExoPlayer().getTrackSelectionParameters();
    }

    @Test
    public void createsADorisThatLoadsTheSourceAndHandsOnEvents() {
        // The props come through RNPropsParser, so this also shows its output drives the factory:
        // a DASH uri with an ad tag, widevine DRM, one subtitle, mux config and a title.
        SourceProperties props = RNPropsParser.parseVideoData(JavaOnlyMap.of(
            "source", JavaOnlyMap.of("uri", "https://cdn.test/v.mpd", "extension", "mpd", "id", "c1",
                "adTagUrl", "https://ads.test/pre",
                "drm", JavaOnlyMap.of("drmScheme", "widevine", "licensingServerUrl", "https://lic.test"),
                "subtitles", JavaOnlyArray.of(JavaOnlyMap.of("uri", "https://s.test/en.vtt", "language", "en")),
                "config", JavaOnlyMap.of("muxData", JavaOnlyMap.of("env_key", "e")),
                "nowPlaying", JavaOnlyMap.of("title", "Film")),
            "config", JavaOnlyMap.of("translations", JavaOnlyMap.of("player_error_message", "Oops"))));
        List<Object> heard = new ArrayList<>();
        // Records the event values of both kinds, in the order they arrive.
        DorisOutput output = new DorisOutput() {
            @Override
            public void onPlayerEvent(DorisPlayerEvent event) {
                heard.add(event.event);
            }

            @Override
            public void onAdEvent(DorisAdEvent event) {
                heard.add(event.event);
            }
        };
        MainViewModel viewModel = new MainViewModel();
        Doris doris = DorisFactory.create(context, props, playerView, viewModel, null, null, output);

        ExoDoris player = (ExoDoris) doris.player;
        // The current media item carries the uri, the ad tag, the DRM scheme derived from
        // 'widevine' and the subtitle language.
        MediaItem.LocalConfiguration item = player.getExoPlayer().getCurrentMediaItem().localConfiguration;
        assertEquals(Uri.parse("https://cdn.test/v.mpd"), item.uri);
        assertEquals(Uri.parse("https://ads.test/pre"), item.adsConfiguration.adTagUri);
        assertEquals(C.WIDEVINE_UUID, item.drmConfiguration.scheme);
        assertEquals("en", item.subtitleConfigurations.get(0).language);
        assertEquals("Film", player.getMuxStats().getMuxProperties().getVideoTitle());
        // Mux gets the very same PlayerView instance, not a copy or wrapper.
        assertSame(playerView, player.getMuxStats().getMuxProperties().getView());
        // The 'mpd' extension selects a DASH source.
        assertEquals(C.TYPE_DASH, doris.controller.createSource().getContentType());
        assertEquals("Oops", viewModel.translations.string(StringId.player_error_message));

        // Running pending main-looper tasks starts the preroll, which sets isAdPlaying and reaches
        // the output as AD_STARTED.
        ShadowLooper.idleMainLooper();
        assertTrue(viewModel.isAdPlaying);
        assertTrue(heard.contains(DorisAdEvent.Event.AD_STARTED));
        // Advancing the clock by the ad loader's fixed ad duration ends the preroll, so content
        // plays from position 0 and reports position changes.
        ShadowLooper.idleMainLooper(ImaAdsLoader.AD_DURATION_MS, TimeUnit.MILLISECONDS);
        assertFalse(viewModel.isAdPlaying);
        assertTrue(viewModel.isPlaying);
        assertEquals(0, viewModel.currentPosition);
        assertTrue(heard.contains(DorisPlayerEvent.Event.POSITION_CHANGED));
    }

    @Test
    public void reactNativeImaPropsPlayADaiStreamThatReportsToTheApp() {
        // Global state for the DAI stream: a base URL and one ad break, both cleared at the end of
        // this test.
        System.setProperty(ImaSdkFactory.STREAM_BASE_URL_PROPERTY, "http://localhost/dai");
        ImaSdkFactory.setAdBreaks(Collections.singletonList(new CuePoint(1000, 3000)));
        // An ima map with a content source, a video id and tag parameters selects the DAI player.
        SourceProperties props = RNPropsParser.parseVideoData(JavaOnlyMap.of(
            "source", JavaOnlyMap.of("uri", "https://cdn.test/v.m3u8", "ima", JavaOnlyMap.of(
                "contentSourceId", "cs1", "videoId", "v1",
                "adTagParameters", new HashMap<>(Collections.singletonMap("ppid", "p")))),
            "config", JavaOnlyMap.of()));
        List<DorisAdEvent.AdType> adTypes = new ArrayList<>();
        DorisOutput output = new DorisOutput() {
            @Override
            public void onAdEvent(DorisAdEvent event) {
                adTypes.add(event.details.adType);
            }
        };
        MainViewModel viewModel = new MainViewModel();
        Doris doris = DorisFactory.create(context, props, playerView, viewModel, null, null, output);
        // After 1200 ms of looper time the stream has loaded and an ad break is expected to be
        // playing.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        ExoDoris player = (ExoDoris) doris.player;
        // The stream URL is built from the base, 'vod', the content source id and the video id,
        // with hl=en and the ppid tag parameter as the query.
        assertEquals("http://localhost/dai/vod/cs1/v1/stream.m3u8?hl=en&ppid=p",
            player.getExoPlayer().getCurrentMediaItem().mediaId);
        assertTrue(viewModel.isAdPlaying);
        // By then two ad events have reached the output, both tagged IMA_DAI.
        assertEquals(Arrays.asList(DorisAdEvent.AdType.IMA_DAI, DorisAdEvent.AdType.IMA_DAI), adTypes);

        player.pause();
        // Seeking while paused still updates the view model's position.
        player.seekTo(500);
        assertEquals(500, viewModel.currentPosition);
        System.clearProperty(ImaSdkFactory.STREAM_BASE_URL_PROPERTY);
        ImaSdkFactory.setAdBreaks(Collections.emptyList());
    }

    @Test
    public void reusesTheAudioServicePlayer() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        SourceProperties props = new SourceProperties.Builder().setUrl("https://cdn.test/a.mp3").build();
        Doris doris = DorisFactory.create(context, props, playerView, new MainViewModel(), null, service, null);
        // The Doris reuses the service's existing player instead of creating one, and that player
        // receives the source URL as its media id.
        assertSame(service.getPlayerInstance(), doris.player);
        assertEquals("https://cdn.test/a.mp3", ((ExoDoris) doris.player).getExoPlayer().getCurrentMediaItem()
            .mediaId);
    }
}
