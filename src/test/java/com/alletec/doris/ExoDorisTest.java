/*
 * Drives ExoDoris under Robolectric through its lifecycle. Each test builds a player, attaches the
 * recording listener or plugins, loads sources, and checks both the emitted events and the
 * underlying ExoPlayer's state. Events land in the events list in arrival order, and last picks
 * the newest event of a kind. Idling the main looper advances playback time.
 */
package com.alletec.doris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.endeavor.LimitedSeekRange;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.plugin.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoDorisTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by output in arrival order and shared by the helpers within one test instance.
     */
    private final List<DorisPlayerEvent> events = new ArrayList<>();
    private final DorisPlayerOutput output = new DorisPlayerOutput() {
        @Override
        public void onPlayerEvent(DorisPlayerEvent event) {
            events.add(event);
        }
    };

    /**
     * Scans the whole list so the latest matching event wins; returns null when none arrived, and
     * the following details access then throws and fails the test.
     */
    private DorisPlayerEvent last(DorisPlayerEvent.Event type) {
        DorisPlayerEvent found = null;
        for (DorisPlayerEvent event : events) {
            if (event.event == type) {
                found = event;
            }
        }
        return found;
    }

    @Test
    public void loadsPlaysPausesSeeksAndReleasesWithEvents() {
        // With play-when-ready off, the player stays paused until play is called.
        ExoDoris player = new ExoDorisBuilder(context).setPlayWhenReady(false).build();
        player.setDorisListener(output);
        // The resume position is applied on load, so the engine starts at 5000 ms.
        player.load(new SourceBuilder().setUrl("https://cdn.test/v.m3u8").setResumePosition(5000).build());
        assertEquals(Player.STATE_READY, last(DorisPlayerEvent.Event.STATE_CHANGED).details.playbackState);
        assertEquals(5000, player.getExoPlayer().getCurrentPosition());

        player.play();
        assertTrue(last(DorisPlayerEvent.Event.PLAYING_CHANGED).details.isPlaying);
        // Three seconds of idling while playing moves the reported position from 5000 to 8000.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(8000, last(DorisPlayerEvent.Event.POSITION_CHANGED).details.currentPosition);

        player.pause();
        assertFalse(last(DorisPlayerEvent.Event.PLAYING_CHANGED).details.isPlaying);
        // After pause, the seek takes effect at once and idling leaves the position at 1000.
        player.seekTo(1000);
        assertEquals(1000, last(DorisPlayerEvent.Event.POSITION_CHANGED).details.currentPosition);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1000, player.getExoPlayer().getCurrentPosition());

        // Loading with false keeps the current position; the default load with no resume position
        // starts at 0.
        player.load(new SourceBuilder().setUrl("https://cdn.test/w.m3u8").build(), false);
        assertEquals(1000, player.getExoPlayer().getCurrentPosition());
        player.load(new SourceBuilder().setUrl("https://cdn.test/w.m3u8").build());
        assertEquals(0, player.getExoPlayer().getCurrentPosition());

        // A URL with this scheme fails to load and surfaces as a PLAYER_ERROR event that carries
        // the error.
        player.load(new SourceBuilder().setUrl("imadai:123").build());
        assertNotNull(last(DorisPlayerEvent.Event.PLAYER_ERROR).details.error);

        // Release leaves the engine idle.
        player.release();
        assertEquals(Player.STATE_IDLE, player.getExoPlayer().getPlaybackState());
    }

    /**
     * With a range of 2000 to 8000 ms, a 500 ms resume starts at 2000, a seek to 100 becomes 2000
     * and a seek to 9000 becomes 8000.
     */
    @Test
    public void limitedSeekRangeKeepsSeeksInsideAndStartsAtItsStart() {
        ExoDoris player = new ExoDorisBuilder(context).build();
        player.load(new SourceBuilder().setUrl("https://cdn.test/v.m3u8").setResumePosition(500)
            .setLimitedSeekRange(LimitedSeekRange.from(2000, 8000, true)).build());
        assertEquals(2000, player.getExoPlayer().getCurrentPosition());
        player.seekTo(100);
        assertEquals(2000, player.getExoPlayer().getCurrentPosition());
        player.seekTo(9000);
        assertEquals(8000, player.getExoPlayer().getCurrentPosition());

        player.load(new SourceBuilder().setUrl("https://cdn.test/v.m3u8").setResumePosition(500)
            .setLimitedSeekRange(LimitedSeekRange.from(C.TIME_UNSET, 8000, true)).build());
        // With C.TIME_UNSET as the start there is no lower bound, so the 500 ms resume and a 20 ms
        // seek are both kept.
        assertEquals(500, player.getExoPlayer().getCurrentPosition());
        player.seekTo(20);
        assertEquals(20, player.getExoPlayer().getCurrentPosition());
    }

    @Test
    public void builderSettingsReachTheEngine() {
        SurfaceView surfaceView = new SurfaceView(context);
        RenderersFactory renderersFactory = new RenderersFactory() {
        };
        ExoDorisBuilder builder = new ExoDorisBuilder(context)
            .setSurfaceView(surfaceView)
            .setPlayWhenReady(false)
            .setLoadBufferMs(20_000)
            .setForwardIncrementMs(30_000)
            .setRewindIncrementMs(10_000)
            .setPlaybackQuality(PlaybackQuality.LOW)
            .setParamsBuilder(new DefaultTrackSelector.Parameters.Builder(context).setPreferredTextLanguage("fr"));
        // renderersFactory and clock are set as fields rather than through setters; the fixed
        // clock makes elapsedRealtime read 42.
        builder.renderersFactory = renderersFactory;
        builder.clock = () -> 42;
        ExoPlayer engine = builder.build().getExoPlayer();

        assertSame(surfaceView, engine.getVideoSurfaceView());
        assertFalse(engine.getPlayWhenReady());
        // Each builder setting is checked on the built engine: buffer, seek increments, text
        // language and the quality's bitrate cap.
        assertEquals(20_000, engine.getLoadControl().maxBufferMs);
        assertEquals(30_000, engine.getSeekForwardIncrement());
        assertEquals(10_000, engine.getSeekBackIncrement());
        assertEquals("fr", engine.getTrackSelectionParameters().preferredTextLanguage);
        assertEquals(PlaybackQuality.LOW.maxVideoBitrate, engine.getTrackSelectionParameters().maxVideoBitrate);
        assertSame(renderersFactory, engine.getRenderersFactory());
        assertEquals(42, engine.getClock().elapsedRealtime());

        // A null quality lifts the bitrate cap to Integer.MAX_VALUE; when unset, play-when-ready
        // defaults to true and the buffer to 50000 ms.
        ExoPlayer defaults = new ExoDorisBuilder(context).setPlaybackQuality(null).build().getExoPlayer();
        assertEquals(Integer.MAX_VALUE, defaults.getTrackSelectionParameters().maxVideoBitrate);
        assertTrue(defaults.getPlayWhenReady());
        assertEquals(50_000, defaults.getLoadControl().maxBufferMs);
    }

    @Test
    public void pluginsHearEventsAndMuxStatsFollowTheSource() {
        List<Object> heard = new ArrayList<>();
        Plugin plugin = new Plugin() {
            @Override
            public void onPlayerEvent(DorisPlayerEvent event) {
                heard.add(event.event);
            }

            @Override
            public void onAdEvent(DorisAdEvent event) {
                heard.add(event.event);
            }
        };
        ExoDoris player = new ExoDorisBuilder(context).setPlugins(Collections.singletonList(plugin)).build();
        // With the listener cleared, plugins still receive both player and ad events.
        player.setDorisListener(null);
        player.load(new SourceBuilder().setUrl("https://cdn.test/v.m3u8")
            .setMuxProperties(Collections.singletonMap("env", "k"), "T", new View(context)).build());
        // An ad event fed to the ad handler reaches the plugin's onAdEvent.
        player.getAdHandler().onAdEvent(DorisAdEvent.of(DorisAdEvent.Event.AD_STARTED, DorisAdEvent.AdType.NONE, null));
        assertTrue(heard.contains(DorisPlayerEvent.Event.STATE_CHANGED));
        assertTrue(heard.contains(DorisAdEvent.Event.AD_STARTED));
        // The Mux stats take their title from the source's Mux properties.
        assertEquals("T", player.getMuxStats().getMuxProperties().getVideoTitle());

        // Loading a source without Mux properties drops the previous stats, so getMuxStats returns
        // null.
        player.load(new SourceBuilder().setUrl("https://cdn.test/v.m3u8").build());
        assertNull(player.getMuxStats());
    }
}
