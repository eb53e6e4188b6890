/*
 * Tests the cast control views: the ad progress view with its ad counter, skip countdown, skip
 * button and learn-more link, and the content progress view with times, live badge and user
 * seeking. Further tests cover hiding and restoring the seek-bar thumb and drawing ad markers. The
 * shared listener records each callback as a string so the tests can compare the exact sequence.
 * ContentProgressView receives its ContentSeekBar callbacks directly, which lets tests simulate a
 * drag by calling them in order.
 */
package com.telrorix.connect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.telrorix.connect.R;
import com.telrorix.connect.ads.CastTimeAdjuster;
import com.telrorix.connect.models.RNLabels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CastProgressViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * Records "skip", "live" and "seek <ms>" in call order so assertions can compare the list's
     * string form.
     */
    private final GoogleCastProgressView.GoogleCastProgressViewListener listener =
        new GoogleCastProgressView.GoogleCastProgressViewListener() {
            @Override
            public void skipAd() {
                calls.add("skip");
            }

            @Override
            public void seekToLiveEdge() {
                calls.add("live");
            }

            @Override
            public void seekTo(long positionMs) {
                calls.add("seek " + positionMs);
            }
        };

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    @Test
    public void adProgressShowsCountdownsSkipAndLearnMore() {
        AdProgressView view = new AdProgressView(activity);
        view.setListener(listener);
        view.setLabels(new RNLabels(Collections.singletonMap("skipAd", "Skip now")));
        // Ad 1 of 2 lasts 30 s, can be skipped after 5 s and has a click URL. The learn-more link
        // is therefore shown, and the skip countdown starts at 5s.
        view.onAdStarted("t", 1, 2, 30_000, 5_000, "https://ads.test/click");
        assertEquals("Ad 1 of 2", text(view, R.id.ad_countdown_text));
        assertEquals(View.VISIBLE, visibility(view, R.id.ad_learn_more_text));
        assertEquals("Skip in 5s", text(view, R.id.ad_skip_countdown_text));

        // At 2500 ms, the 27500 ms left in the ad shows as 0:28. The 2500 ms left before skipping
        // shows as 2s, and the skip button stays hidden.
        view.onAdProgressUpdated("t", 1, 2, 2_500, 30_000, 5_000);
        assertEquals("Ad 1 of 2 (0:28)", text(view, R.id.ad_countdown_text));
        assertEquals("Skip in 2s", text(view, R.id.ad_skip_countdown_text));
        assertEquals(View.GONE, visibility(view, R.id.ad_skip_text));

        // Past the 5 s offset the countdown is hidden and the skip button shows the "skipAd" label
        // from RNLabels.
        view.onAdProgressUpdated("t", 1, 2, 6_000, 30_000, 5_000);
        assertEquals(View.GONE, visibility(view, R.id.ad_skip_countdown_text));
        assertEquals("Skip now", text(view, R.id.ad_skip_text));
        view.findViewById(R.id.ad_skip_text).performClick();
        assertEquals("[skip]", calls.toString());
        view.findViewById(R.id.ad_learn_more_text).performClick();
        // The learn-more click opens an activity whose data is the click URL.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://ads.test/click", intent.getDataString());

        // A skip offset of -1 and a null click URL hide all skip UI and the learn-more link.
        // Clicking the link then starts nothing.
        view.onAdStarted("t", 2, 2, 30_000, -1, null);
        assertEquals(View.GONE, visibility(view, R.id.ad_learn_more_text));
        assertEquals(View.GONE, visibility(view, R.id.ad_skip_countdown_text));
        assertEquals(View.GONE, visibility(view, R.id.ad_skip_text));
        view.findViewById(R.id.ad_learn_more_text).performClick();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void contentProgressShowsTimesLiveBadgeAndUserSeeks() {
        ContentProgressView view = new ContentProgressView(activity);
        activity.setContentView(view);
        view.setListener(listener);
        ContentSeekBar bar = view.findViewById(R.id.progressBar);

        // 570000 of 600000 ms shows as 9:30 and 10:00. At 30 s behind the end the live badge is
        // gray; at 590000 ms (10 s behind) it turns red.
        view.onProgressUpdated(570_000, 600_000);
        assertEquals(570_000, bar.getProgress());
        assertEquals("9:30", text(view, R.id.currentTimeTextView));
        assertEquals("10:00", text(view, R.id.durationTextView));
        TextView live = view.findViewById(R.id.liveTextView);
        assertEquals(R.drawable.googlecast_live_gray_bg, shadowOf(live.getBackground()).getCreatedFromResId());
        view.onProgressUpdated(590_000, 600_000);
        assertEquals(R.drawable.googlecast_live_red_bg, shadowOf(live.getBackground()).getCreatedFromResId());

        // The badge stays hidden until setIsLive(true). Clicking it then calls seekToLiveEdge,
        // recorded as "live".
        assertEquals(View.GONE, live.getVisibility());
        view.setIsLive(true);
        assertEquals(View.VISIBLE, live.getVisibility());
        live.performClick();

        view.onStartTrackingTouch(bar);
        assertEquals(View.VISIBLE, visibility(view, R.id.positionTextView));
        // While dragging, the position text shows time relative to the duration. The last update
        // of 590000 ms gives -0:10, and dragging to 540000 gives -1:00.
        assertEquals("-0:10", text(view, R.id.positionTextView));
        bar.setProgress(540_000);
        view.onProgressChanged(bar, 540_000, true);
        assertEquals("-1:00", text(view, R.id.positionTextView));
        // A progress update during the drag does not move the bar. On release the position text
        // hides and a seek to 540000 is sent.
        view.onProgressUpdated(1_000, 600_000);
        view.onStopTrackingTouch(bar);
        assertEquals(View.GONE, visibility(view, R.id.positionTextView));
        assertEquals("[live, seek 540000]", calls.toString());
        view.onProgressUpdated(2_000, 600_000);
        // An update right after the seek is ignored and the bar keeps 540000. After 1500 ms
        // updates apply again, and 3723000 ms shows with hours as 1:02:03.
        assertEquals(540_000, bar.getProgress());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        view.onProgressUpdated(3_723_000, 7_200_000);
        assertEquals("1:02:03", text(view, R.id.currentTimeTextView));
    }

    @Test
    public void theHiddenThumbComesBack() {
        ContentProgressView view = new ContentProgressView(activity);
        ContentSeekBar bar = view.findViewById(R.id.progressBar);
        Drawable thumb = bar.getThumb();
        // Alpha 0 removes the thumb entirely. A nonzero alpha puts the same drawable back with
        // that alpha.
        view.setThumbAlpha(0);
        assertNull(bar.getThumb());
        view.setThumbAlpha(128);
        assertSame(thumb, bar.getThumb());
        assertEquals(128, thumb.getAlpha());
    }

    @Test
    public void seekBarDrawsAdMarkers() {
        ContentProgressView view = new ContentProgressView(activity);
        ContentSeekBar bar = view.findViewById(R.id.progressBar);
        // With max 1000, a 500 px width and no padding, a marker at 500 sits at x = 250 and one at
        // 0 at x = 0.
        bar.setMax(1000);
        bar.setPadding(0, 0, 0, 0);
        bar.layout(0, 0, 500, 20);
        view.updateAdMarkers(new CastTimeAdjuster.AdMarkers(new long[]{0, 500}, new boolean[]{true, false}));
        List<String> marks = new ArrayList<>();
        // The overridden drawRect records each marker's left edge and whether it was drawn gray
        // (played) or in another color (upcoming).
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                marks.add((int) left + (paint.getColor() == Color.GRAY ? " played" : " upcoming"));
            }
        });
        assertEquals("[0 played, 250 upcoming]", marks.toString());
    }
}
