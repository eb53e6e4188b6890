/*
 * Tests the dynamic ad insertion player against the test-side ImaSdkFactory, which builds stream
 * URLs from a base-URL system property and reports ad breaks set through setAdBreaks. setUp
 * installs one cue point, which the tests treat as a break from 5000 ms to 7000 ms. It also builds
 * the player with a listener that records events. tearDown removes both so no other test sees
 * them. The tests cover stream URL building, break events, seeks that must play an unplayed break
 * first, metadata forwarding and behaviour after release.
 */
package com.alletec.doris.ext.imadai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.entity.AdTagParameters;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.ImaDaiProperties;
import com.alletec.doris.entity.SourceBuilder;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.StreamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExoDorisImaDaiPlayerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<DorisAdEvent.Event> events = new ArrayList<>();
    private ExoDorisImaDaiPlayer player;

    @Before
    public void setUp() {
        System.setProperty(ImaSdkFactory.STREAM_BASE_URL_PROPERTY, "http://localhost/dai");
        ImaSdkFactory.setAdBreaks(Collections.singletonList(new CuePoint(5000, 7000)));
        player = new ExoDorisImaDaiBuilder(context).setAdViewProvider(new PlayerView(context)).build();
        player.setDorisListener(new DorisPlayerOutput() {
            @Override
            public void onAdEvent(DorisAdEvent event) {
                assertEquals(DorisAdEvent.AdType.IMA_DAI, event.details.adType);
                events.add(event.event);
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty(ImaSdkFactory.STREAM_BASE_URL_PROPERTY);
        ImaSdkFactory.setAdBreaks(Collections.emptyList());
    }

    /**
     * The VOD properties name content source "cs1", video "v1", an API key, language "FR" and one
     * ad tag parameter. Idling lets the stream request resolve before tests read the URL.
     */
    private void loadVod() {
        player.load(new SourceBuilder().setImaDaiProperties(new ImaDaiProperties(null, "cs1", "v1", "key", "FR",
            new AdTagParameters(Collections.singletonMap("ppid", "p")))).build());
        ShadowLooper.idleMainLooper();
    }

    private String streamUrl() {
        return player.getExoPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playsTheDaiStreamAndReportsItsAdBreaks() {
        loadVod();
        // The VOD path is built from the content source and video ids. The language is lower-cased
        // into hl=fr, and the key and the ad tag parameter are appended as query parameters.
        assertEquals("http://localhost/dai/vod/cs1/v1/stream.m3u8?hl=fr&api-key=key&ppid=p", streamUrl());
        // 5200 ms is just past the 5000 ms break start, so the break and its ad have begun.
        ShadowLooper.idleMainLooper(5200, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED), events);
        // Another 2000 ms reaches 7200 ms, past the 7000 ms end, so the break has ended.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(DorisAdEvent.Event.AD_BREAK_ENDED, events.get(3));

        player.load(new SourceBuilder().setImaDaiProperties(
            new ImaDaiProperties("live1", null, null, null, "xx", null)).build());
        ShadowLooper.idleMainLooper();
        // A live source uses the asset key in a /live/ path. The unknown language "xx" falls back
        // to hl=en, and no api-key appears since none was given.
        assertEquals("http://localhost/dai/live/live1/stream.m3u8?hl=en", streamUrl());

        player.load(new SourceBuilder().setUrl("https://cdn.test/plain.m3u8").build());
        assertEquals("https://cdn.test/plain.m3u8", streamUrl());
        events.clear();
        // After a plain URL replaces the DAI stream, seeking and playing across the old break time
        // produces no ad events.
        player.seekTo(12_000);
        assertEquals(12_000, player.getExoPlayer().getCurrentPosition());
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertTrue(events.isEmpty());

        System.clearProperty(ImaSdkFactory.STREAM_BASE_URL_PROPERTY);
        loadVod();
        assertEquals(Collections.singletonList(DorisAdEvent.Event.AD_ERROR), events);
    }

    @Test
    public void seeksPlayAnUnplayedBreakFirst() {
        // Before any DAI load there are no breaks, so a seek lands where asked.
        player.seekTo(9000);
        assertEquals(9000, player.getExoPlayer().getCurrentPosition());

        loadVod();
        player.pause();
        player.seekTo(10_000);
        // Seeking from before the unplayed break to 10000 ms lands on the break start (5000 ms)
        // instead.
        assertEquals(5000, player.getExoPlayer().getCurrentPosition());
        player.play();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertEquals(DorisAdEvent.Event.AD_BREAK_ENDED, events.get(events.size() - 1));
        // Once the break finishes, playback continues at or past the requested 10000 ms, so the
        // deferred seek target is kept.
        assertTrue(player.getExoPlayer().getCurrentPosition() >= 10_000);

        // The break is now played, so seeks into or before it go straight to the requested
        // position.
        player.seekTo(6000);
        assertEquals(6000, player.getExoPlayer().getCurrentPosition());
        player.seekTo(3000);
        assertEquals(3000, player.getExoPlayer().getCurrentPosition());
    }

    @Test
    public void timedTextsAndAdTagParametersReachTheStream() {
        loadVod();
        StreamManager stream = ImaSdkFactory.getLastStreamManager();
        // Only the TXXX ID3 frame and the emsg payload are forwarded as user texts, in delivery
        // order; the TIT2 frame is ignored.
        player.getExoPlayer().deliverMetadata(new Metadata(new TextInformationFrame("TIT2", "title"),
            new TextInformationFrame("TXXX", "google_ad"),
            new EventMessage("emsg text".getBytes(StandardCharsets.UTF_8))));
        assertEquals(Arrays.asList("google_ad", "emsg text"), stream.getUserTexts());

        // The new ad tag parameters reach the stream manager as given.
        player.replaceAdTagParameters(new AdTagParameters(Collections.singletonMap("k", "v")), 0, 0);
        assertEquals(Collections.singletonMap("k", "v"), stream.getAdTagParameters());

        player.release();
        // A second release must not throw.
        player.release();
        player.getExoPlayer().deliverMetadata(new Metadata(new TextInformationFrame("TXXX", "late")));
        // After release, metadata is no longer forwarded, so the count stays at 2.
        assertEquals(2, stream.getUserTexts().size());
    }
}
