/*
 * Drives the client-side ad player through a pre-roll on Robolectric's main looper and records the
 * ad events its listener receives. player() builds the player with a PlayerView as ad view
 * provider. withAdTag puts the ad tag on the MediaItem before the URL is set. Time is moved in
 * steps of ImaAdsLoader.AD_DURATION_MS to advance the ad. The tests check event order, the
 * getMuxStats log, that the ad only advances while playing and holds the content, and that errors,
 * a new load and release stop the ads.
 */
package com.alletec.doris.ext.imacsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ima.ImaAdsLoader;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.SourceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExoDorisImaCsaiPlayerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test-class instance per test, so each test starts with an empty list.
     */
    private final List<DorisAdEvent.Event> events = new ArrayList<>();

    private ExoDorisImaCsaiPlayer player() {
        ExoDorisImaCsaiPlayer player = new ExoDorisImaCsaiBuilder(context)
            .setAdViewProvider(new PlayerView(context)).build();
        player.setDorisListener(new DorisPlayerOutput() {
            @Override
            public void onAdEvent(DorisAdEvent event) {
                // Every event from this player must carry the IMA_CSAI type; a wrong type fails
                // inside the callback.
                assertEquals(DorisAdEvent.AdType.IMA_CSAI, event.details.adType);
                events.add(event.event);
            }
        });
        return player;
    }

    private static SourceBuilder withAdTag(String adTag) {
        // The MediaItem.Builder is set before setUrl, the order SourceBuilder enforces.
        return new SourceBuilder().setMediaItemBuilder(new MediaItem.Builder().setAdsConfiguration(
            new MediaItem.AdsConfiguration.Builder(Uri.parse(adTag)).build())).setUrl("https://cdn.test/v.m3u8");
    }

    @Test
    public void playsThePreRollThroughTheAdsLoaderWithMux() {
        ExoDorisImaCsaiPlayer player = player();
        player.load(withAdTag("https://ads.test/pre")
            .setMuxProperties(Collections.singletonMap("env", "k"), "T", new PlayerView(context)).build());
        // Idling without time runs only the queued tasks, which reach the break start and the ad
        // start but not its end.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED), events);
        // Advancing one ad duration finishes the single ad and closes the break.
        ShadowLooper.idleMainLooper(ImaAdsLoader.AD_DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED,
            DorisAdEvent.Event.AD_COMPLETED, DorisAdEvent.Event.AD_BREAK_ENDED), events);
        // The stats log follows the ad lifecycle: a load entry, then start, completion and
        // all-ads-completed.
        assertEquals(Arrays.asList("adEvent LOADED", "adEvent STARTED", "adEvent COMPLETED",
            "adEvent ALL_ADS_COMPLETED"), player.getMuxStats().getEvents());
        player.release();
        // A second release must not throw.
        player.release();
    }

    @Test
    public void thePreRollPlaysOnlyWhileThePlayerPlaysAndHoldsTheContent() {
        ExoDorisImaCsaiPlayer player = player();
        player.pause();
        player.load(withAdTag("https://ads.test/pre").build());
        // Paused for twice the ad duration, the ad has still not completed, so ad time only
        // advances while the player plays.
        ShadowLooper.idleMainLooper(2 * ImaAdsLoader.AD_DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED), events);
        player.play();
        ShadowLooper.idleMainLooper(ImaAdsLoader.AD_DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(DorisAdEvent.Event.AD_BREAK_ENDED, events.get(3));
        // Content is held at 0 during the pre-roll and only starts counting after the break (1000
        // ms later it reads 1000).
        assertEquals(0, player.getExoPlayer().getCurrentPosition());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1000, player.getExoPlayer().getCurrentPosition());
    }

    @Test
    public void adErrorsReachTheListenerAndReleaseStopsTheAds() {
        ExoDorisImaCsaiPlayer player = player();
        // A tag that cannot be loaded yields a single AD_ERROR and no break events.
        player.load(withAdTag("file:///bad-tag").build());
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(DorisAdEvent.Event.AD_ERROR), events);

        events.clear();
        player.load(withAdTag("https://ads.test/pre").build());
        ShadowLooper.idleMainLooper();
        // Loading a plain source over the running pre-roll and then releasing means no
        // AD_COMPLETED or AD_BREAK_ENDED arrive, even after a full ad duration.
        player.load(new SourceBuilder().setUrl("https://cdn.test/w.m3u8").build());
        player.release();
        ShadowLooper.idleMainLooper(ImaAdsLoader.AD_DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED), events);
        // No stats object exists after this sequence.
        assertTrue(player.getMuxStats() == null);
    }

    @Test
    public void theAdViewProviderIsRequired() {
        // setAdViewProvider is required; build throws without it.
        assertThrows(NullPointerException.class, () -> new ExoDorisImaCsaiBuilder(context).build());
    }
}
