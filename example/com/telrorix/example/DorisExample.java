/*
 * Drives the library the way an app would: it builds a React Native props map for one HLS source
 * with an ad tag, one subtitle track and now-playing data, then parses it into SourceProperties.
 * DorisFactory receives those together with a player view, a view model and an output that prints
 * each event. The test advances Robolectric's main looper so queued player work and timed
 * callbacks run, then seeks, advances the looper again and releases the player. Printed lines are
 * the only result.
 */
package com.telrorix.example;

import android.app.Application;

import com.alletec.doris.custom.ui.Doris;
import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.custom.ui.view.DorisOutput;
import com.alletec.doris.custom.ui.view.components.PlayerView;
import com.alletec.doris.custom.ui.view.viewmodels.MainViewModel;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.telrorix.video.RNPropsParser;
import com.telrorix.video.dorisui.DorisFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The library as an app uses it: React Native props in, a Doris on a PlayerView, its events printed. It runs under
 * Robolectric (README: mvn -B -ntp -q test -Pexample) and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DorisExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The keys and nesting mirror what the app's JavaScript side passes; the empty
        // translations map still has to be present under config.
        JavaOnlyMap props = JavaOnlyMap.of(
            "source", JavaOnlyMap.of(
                "uri", "https://cdn.example.com/film/master.m3u8",
                "extension", "m3u8",
                "adTagUrl", "https://ads.example.com/vast?slot=preroll",
                "subtitles", JavaOnlyArray.of(
                    JavaOnlyMap.of("uri", "https://cdn.example.com/film/en.vtt", "language", "en")),
                "nowPlaying", JavaOnlyMap.of("title", "Film")),
            "config", JavaOnlyMap.of("translations", JavaOnlyMap.of()));
        // Every later step reads the source from this parsed object, not from the raw map.
        SourceProperties sourceProperties = RNPropsParser.parseVideoData(props);

        // Each callback formats one line per event; the player line shows position in milliseconds
        // and the playing flag from the event's details.
        DorisOutput output = new DorisOutput() {
            @Override
            public void onPlayerEvent(DorisPlayerEvent event) {
                System.out.printf("player %-16s position %6d ms, playing %s%n",
                    event.event, event.details.currentPosition, event.details.isPlaying);
            }

            @Override
            public void onAdEvent(DorisAdEvent event) {
                System.out.printf("ad     %-16s %s ad %s%n", event.event, event.details.adType, event.details.adId);
            }
        };
        // The two nulls are optional collaborators left out here; the output is the last argument.
        Doris doris = DorisFactory.create(app, sourceProperties, new PlayerView(app), new MainViewModel(), null,
            null, output);

        // Nothing runs under Robolectric until the main looper is idled; this lets twelve seconds
        // of posted work and delayed callbacks fire.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        System.out.println("seek to 60 s");
        // The seek goes through the session's player, and the jump comes back to the output as a
        // player event.
        doris.player.seekTo(60_000);
        // A shorter idle lets the post-seek events run before release.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Called after the last idle so no further looper work is processed for this player.
        doris.player.release();
    }
}
