/*
 * Checks the ad overlay made by DorisAdOverlayFactory. It is added over a container and stays
 * hidden until enabled and shown. It fills its texts from labels or English defaults, switches the
 * skip countdown to a skip button, and routes clicks and click-through URLs. Changes are posted to
 * the main looper, so each check follows an idle.
 */
package com.alletec.doris.common.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alletec.doris.common.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorisAdOverlayTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);

    {
        // The instance initializer runs after the field initializers, so the container is the
        // activity's content view before each test.
        activity.setContentView(container);
    }

    private TextView text(View overlay, int id) {
        return overlay.findViewById(id);
    }

    @Test
    public void createsAHiddenDisabledOverlayOverTheContainer() {
        // Null labels give the English defaults, such as "Learn more".
        DorisAdOverlayView overlay = DorisAdOverlayFactory.createView(container, null);
        // Idling flushes posted work before the view is looked up.
        ShadowLooper.idleMainLooper();
        assertSame(overlay, container.findViewById(R.id.doris_ad_overlay));
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(overlay.isOverlayEnabled());
        assertEquals("Learn more", text(overlay, R.id.doris_ad_learn_more_text).getText().toString());

        // show has no effect while the overlay is disabled.
        overlay.show();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, overlay.getVisibility());
        overlay.setOverlayEnabled(true);
        overlay.show();
        overlay.showLearnMoreText(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, text(overlay, R.id.doris_ad_learn_more_text).getVisibility());

        // hide also hides the learn-more text.
        overlay.hide();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, text(overlay, R.id.doris_ad_learn_more_text).getVisibility());
    }

    @Test
    public void showsCountdownsSkipAndHandlesClicks() {
        DorisAdOverlayView overlay = DorisAdOverlayFactory.createView(container,
            new AdLabels("More", "Anzeige", "von", "Weiter in", "Weiter"));
        // Clicks are recorded in order, giving "[skip, learn]".
        List<String> clicks = new ArrayList<>();
        overlay.setSkipClickListener(v -> clicks.add("skip"));
        overlay.setLearnMoreClickListener(v -> clicks.add("learn"));
        TextView countdown = text(overlay, R.id.doris_ad_countdown_text);
        TextView skipCountdown = text(overlay, R.id.doris_ad_skip_countdown_text);
        TextView skip = text(overlay, R.id.doris_ad_skip_text);

        // With these offsets and 65,400 ms, the countdown shows 1:05 with seconds truncated, and
        // the skip text counts down 5 s instead of showing the button.
        overlay.setSkipOffset(90_000, 30_000);
        overlay.updateAdsProgress(1, 3, 65_400);
        ShadowLooper.idleMainLooper();
        assertEquals("Anzeige 1 von 3 : (1:05)", countdown.getText().toString());
        assertEquals("Weiter in 5s", skipCountdown.getText().toString());
        assertEquals(View.VISIBLE, skipCountdown.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());

        // At 5000 ms the skip button replaces its countdown and shows the custom label.
        overlay.updateAdsProgress(2, 3, 5_000);
        ShadowLooper.idleMainLooper();
        assertEquals("Anzeige 2 von 3 : (0:05)", countdown.getText().toString());
        assertEquals(View.GONE, skipCountdown.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Weiter", skip.getText().toString());
        assertTrue(skip.performClick());
        assertTrue(text(overlay, R.id.doris_ad_learn_more_text).performClick());
        assertEquals("[skip, learn]", clicks.toString());

        // A negative second argument hides both skip views.
        overlay.setSkipOffset(30_000, -1);
        overlay.updateAdsProgress(2, 3, 1000);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, skipCountdown.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());

        // Robolectric records the started activity instead of launching it, so the intent can be
        // read back as ACTION_VIEW on the URL.
        overlay.openClickThroughUrl("https://ads.test/click");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://ads.test/click"), intent.getData());
    }
}
