/*
 * Checks that ExoDorisClipInsertionPlayer swaps between a content surface and a clip surface,
 * pausing the content engine while the clip shows and resuming it on return.
 */
package com.alletec.doris.clipinsertion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.Player;

import com.alletec.doris.entity.SourceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExoDorisClipInsertionPlayerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void switchesToTheClipAndBack() {
        SurfaceView content = new SurfaceView(context);
        SurfaceView clip = new SurfaceView(context);
        // The clip surface starts hidden so the test can see the switch make it visible.
        clip.setVisibility(View.GONE);
        ExoDorisClipInsertionBuilder builder = new ExoDorisClipInsertionBuilder(context).setClipSurfaceView(clip);
        builder.setSurfaceView(content);
        ExoDorisClipInsertionPlayer player = builder.build();
        // A second build from the same builder throws IllegalStateException.
        assertThrows(IllegalStateException.class, builder::build);
        player.load(new SourceBuilder().setUrl("https://cdn.test/content.m3u8").build());
        player.seekTo(4000);
        assertTrue(player.getExoPlayer().isPlaying());

        // Switching to content while already showing it keeps playback running.
        player.switchToContent();
        assertTrue(player.getExoPlayer().isPlaying());

        player.switchToClip("https://cdn.test/clip.mp4");
        assertFalse(player.getExoPlayer().isPlaying());
        assertEquals(View.VISIBLE, clip.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // While the clip shows, seek and play leave the content engine untouched: it stays at 4000
        // ms and paused.
        player.seekTo(100);
        player.play();
        assertEquals(4000, player.getExoPlayer().getCurrentPosition());
        assertFalse(player.getExoPlayer().isPlaying());

        // Returning to content swaps the visibilities back and resumes playback.
        player.switchToContent();
        assertEquals(View.GONE, clip.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(player.getExoPlayer().isPlaying());
        player.pause();
        assertFalse(player.getExoPlayer().isPlaying());

        // Releasing during a clip hides the clip surface and leaves the engine idle.
        player.switchToClip("https://cdn.test/clip.mp4");
        player.release();
        assertEquals(View.GONE, clip.getVisibility());
        assertEquals(Player.STATE_IDLE, player.getExoPlayer().getPlaybackState());
    }
}
