/*
 * Checks the live client-side ad player, which reacts to splice-insert metadata on the live stream
 * by pausing content and playing ads on a second player. player() wires the secondary surface, the
 * ad view provider and the main surface from one PlayerView. It then loads a live source with a
 * mid-roll tag and an optional slate URL. Tests push splice metadata straight into the underlying
 * ExoPlayer and advance the main looper. They read the private adPlayer field to see what it
 * plays: the mid-roll tag on CSAI_SILENCE_URI, then the slate, then back to content. A break ends
 * at its declared duration or, without one, at the cue-in.
 */
package com.alletec.doris.ext.imacsailive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.extractor.metadata.scte35.SpliceInsertCommand;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.SourceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExoDorisImaCsaiLivePlayerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared with the player so tests can check which surface is visible during and after a break.
     */
    private final PlayerView playerView = new PlayerView(context);
    private final List<DorisAdEvent.Event> events = new ArrayList<>();

    private ExoDorisImaCsaiLivePlayer player(String midRollTag, String slate) {
        ExoDorisImaCsaiLiveBuilder builder = new ExoDorisImaCsaiLiveBuilder(context);
        builder.setLiveAdSurfaceView(playerView.getSecondarySurfaceView()).setAdViewProvider(playerView)
            .setSurfaceView(playerView.getSurfaceView());
        ExoDorisImaCsaiLivePlayer player = builder.build();
        player.setDorisListener(new DorisPlayerOutput() {
            @Override
            public void onAdEvent(DorisAdEvent event) {
                events.add(event.event);
            }
        });
        // The slate may be null, in which case no slate break follows the mid-roll.
        player.load(new SourceBuilder().setUrl("https://cdn.test/live.m3u8").setMidRollTagUrl(midRollTag)
            .setLiveAdSlateUrl(slate).build());
        return player;
    }

    private static MediaItem adPlayerItem(ExoDorisImaCsaiLivePlayer player) {
        ExoDoris adPlayer = ReflectionHelpers.getField(player, "adPlayer");
        return adPlayer.getExoPlayer().getCurrentMediaItem();
    }

    /**
     * outOfNetwork true starts a break and false ends it. breakDurationUs is in microseconds, so
     * 30_000_000 is a 30 s break, and C.TIME_UNSET means no declared duration.
     */
    private static Metadata splice(boolean outOfNetwork, long breakDurationUs) {
        return new Metadata(new SpliceInsertCommand(1, outOfNetwork, breakDurationUs));
    }

    @Test
    public void adBreakPlaysTheMidRollThenTheSlateThenTheContent() {
        ExoDorisImaCsaiLivePlayer player = player("https://ads.test/mid", "https://cdn.test/slate.m3u8");
        // A cue-in with no break running changes nothing; content keeps playing.
        player.getExoPlayer().deliverMetadata(splice(false, 30_000_000));
        assertTrue(player.getExoPlayer().isPlaying());

        // A cue-out pauses content, shows the secondary surface, and starts the ad player on the
        // silence URI with the mid-roll tag as its ad tag.
        player.getExoPlayer().deliverMetadata(splice(true, 30_000_000));
        assertFalse(player.getExoPlayer().isPlaying());
        assertEquals(View.VISIBLE, playerView.getSecondarySurfaceView().getVisibility());
        assertEquals(SourceBuilder.CSAI_SILENCE_URI, adPlayerItem(player).localConfiguration.uri);
        assertEquals(Uri.parse("https://ads.test/mid"),
            adPlayerItem(player).localConfiguration.adsConfiguration.adTagUri);

        // After one ad duration the mid-roll break ends and a second break starts at once. It
        // again runs on the silence URI, now with the slate URL as ad tag.
        ShadowLooper.idleMainLooper(ImaAdsLoader.AD_DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED,
            DorisAdEvent.Event.AD_COMPLETED, DorisAdEvent.Event.AD_BREAK_ENDED, DorisAdEvent.Event.AD_BREAK_STARTED,
            DorisAdEvent.Event.AD_STARTED), events);
        assertEquals(SourceBuilder.CSAI_SILENCE_URI, adPlayerItem(player).localConfiguration.uri);
        assertEquals(Uri.parse("https://cdn.test/slate.m3u8"),
            adPlayerItem(player).localConfiguration.adsConfiguration.adTagUri);

        // Running past the end of the 30 s break drops the ad player, hides the secondary surface
        // and resumes content.
        ShadowLooper.idleMainLooper(20_000, TimeUnit.MILLISECONDS);
        assertNull(ReflectionHelpers.getField(player, "adPlayer"));
        assertEquals(View.GONE, playerView.getSecondarySurfaceView().getVisibility());
        assertTrue(player.getExoPlayer().isPlaying());
        player.release();
    }

    @Test
    public void failedAdsWithoutSlateKeepTheSilenceUntilTheBreakEnds() {
        // The tag fails to load and no slate is set, so only AD_ERROR is reported. The ad player
        // stays on the silence URI until the 30 s break runs out, and then content plays.
        ExoDorisImaCsaiLivePlayer player = player("asset://bad-tag", null);
        player.getExoPlayer().deliverMetadata(splice(true, 30_000_000));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_ERROR), events);
        assertEquals(SourceBuilder.CSAI_SILENCE_URI, adPlayerItem(player).localConfiguration.uri);
        ShadowLooper.idleMainLooper(30_000, TimeUnit.MILLISECONDS);
        assertTrue(player.getExoPlayer().isPlaying());
        player.release();
    }

    @Test
    public void aBreakShorterThanItsAdEndsForTheAppAndShowsTheContentAgain() {
        ExoDorisImaCsaiLivePlayer player = player("https://ads.test/mid", null);
        // An 8 s break hides the main surface while the ad plays.
        player.getExoPlayer().deliverMetadata(splice(true, 8_000_000));
        assertEquals(View.GONE, playerView.getSurfaceView().getVisibility());
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        // At 8000 ms the break ends without AD_COMPLETED, so the declared duration cuts the ad
        // short and the app sees AD_BREAK_ENDED.
        assertEquals(Arrays.asList(DorisAdEvent.Event.AD_BREAK_STARTED, DorisAdEvent.Event.AD_STARTED,
            DorisAdEvent.Event.AD_BREAK_ENDED), events);
        assertEquals(View.VISIBLE, playerView.getSurfaceView().getVisibility());
        assertTrue(player.getExoPlayer().isPlaying());
    }

    @Test
    public void aBreakWithoutDurationLastsUntilTheCueIn() {
        ExoDorisImaCsaiLivePlayer player = player("https://ads.test/mid", null);
        player.getExoPlayer().deliverMetadata(splice(true, C.TIME_UNSET));
        ShadowLooper.idleMainLooper(60_000, TimeUnit.MILLISECONDS);
        assertFalse(player.getExoPlayer().isPlaying());
        assertEquals(View.VISIBLE, playerView.getSecondarySurfaceView().getVisibility());
        player.getExoPlayer().deliverMetadata(splice(false, C.TIME_UNSET));
        assertTrue(player.getExoPlayer().isPlaying());
        assertEquals(View.GONE, playerView.getSecondarySurfaceView().getVisibility());
    }
}
