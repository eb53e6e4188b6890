/*
 * Robolectric tests drive two EPG views on a real Activity context: a program cell
 * (EpgProgramView) fed EpgData.EpgProgram values under an EpgViewConfig whose state toggles are
 * flipped between checks, and a day selector fed an EpgData time range. The helpers read a child's
 * visibility, text or background resource by id, so assertions inspect the inflated layout rather
 * than view internals. Each test reuses one view across several setProgram, layout or click steps,
 * so every check depends on the config and program left by the steps before it.
 */
package com.telrorix.vespergrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telrorix.vespergrid.epgview.data.EpgData;
import com.telrorix.vespergrid.epgview.program.EpgProgramView;
import com.telrorix.vespergrid.epgview.timeline.EpgDaySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EpgViewsTest {

    private static final long HOUR = 3_600_000L;
    /**
     * Built through setup so views get a themed Activity context; JUnit creates a fresh test
     * instance per method, so no view or config carries over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int background(View parent) {
        // Compares the drawable resource id Robolectric recorded when the container's background
        // was created, since two drawable objects from one resource would not compare equal.
        return shadowOf(parent.findViewById(R.id.content_container).getBackground()).getCreatedFromResId();
    }

    @Test
    public void programCellShowsProgramLiveStateAndPlaceholders() {
        EpgProgramView view = new EpgProgramView(activity);
        EpgViewConfig config = new EpgViewConfig();
        view.setEpgViewConfig(config);
        long now = System.currentTimeMillis();
        // A live program runs from an hour before now to an hour after; the later cases change the
        // time window and the two trailing constructor arguments one at a time.
        EpgData.EpgProgram live = new EpgData.EpgProgram("News", "PG", now - HOUR, now + HOUR, true, false);

        view.setProgram(live, true);
        assertEquals("News", text(view, R.id.program_title));
        assertEquals(View.VISIBLE, visibility(view, R.id.program_rating));
        // The time line is expected as start and end in 24-hour HH:mm, joined by a spaced dash.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        assertEquals(format.format(new Date(now - HOUR)) + " - " + format.format(new Date(now + HOUR)),
            text(view, R.id.program_time));
        assertEquals(View.VISIBLE, view.getLiveDot().getVisibility());
        assertEquals(View.VISIBLE, visibility(view, R.id.live_play_icon));
        assertEquals(View.GONE, view.getPlayFromBeginningIcon().getVisibility());
        assertEquals(R.drawable.background_epg_live_program, background(view));

        // Moving the clock to two hours after now puts the program's end an hour in the past, so
        // refreshUi alone must swap the live icon for the play-from-beginning icon and drop the
        // live background, with no new setProgram call.
        view.refreshUi(now + 2 * HOUR);
        assertEquals(View.GONE, visibility(view, R.id.live_play_icon));
        assertEquals(View.VISIBLE, view.getPlayFromBeginningIcon().getVisibility());
        assertEquals(R.drawable.background_epg_program, background(view));

        // Rating display is switched off before the next program is set, so the rating view must
        // be gone even though that program has a rating.
        config.getShowContentRatingState().setValue(false);
        // A program starting an hour from now shows neither the live dot nor the
        // play-from-beginning icon.
        view.setProgram(new EpgData.EpgProgram("Later", "PG", now + HOUR, now + 2 * HOUR, null, false), false);
        assertEquals(View.GONE, view.getPlayFromBeginningIcon().getVisibility());
        assertEquals(View.GONE, visibility(view, R.id.program_rating));
        assertEquals(View.GONE, view.getLiveDot().getVisibility());
        EpgData.EpgProgram past = new EpgData.EpgProgram("Past", null, now - 2 * HOUR, now - HOUR, null, false);
        // With playback disabled, even a finished program gets no play-from-beginning icon, unlike
        // the ended live program after refreshUi above.
        config.getProgramPlaybackEnabledState().setValue(false);
        view.setProgram(past, false);
        assertEquals(View.GONE, view.getPlayFromBeginningIcon().getVisibility());

        // With no title the title view shows empty text; the container stays visible while the
        // last constructor argument is true and is hidden once it is false.
        view.setProgram(new EpgData.EpgProgram(null, null, now, now + HOUR, null, true), true);
        assertEquals("", text(view, R.id.program_title));
        assertEquals(View.GONE, visibility(view, R.id.live_play_icon));
        assertEquals(View.VISIBLE, visibility(view, R.id.content_container));
        view.setProgram(new EpgData.EpgProgram(null, null, now, now + HOUR, null, false), true);
        assertEquals(View.GONE, visibility(view, R.id.content_container));
    }

    @Test
    public void stickyCellKeepsItsContentAtTheVisibleEdgeAndFades() {
        EpgProgramView view = new EpgProgramView(activity);
        EpgViewConfig config = new EpgViewConfig();
        view.setEpgViewConfig(config);
        view.setProgram(new EpgData.EpgProgram("News", null, 0, HOUR, null, false), false);
        View container = view.findViewById(R.id.content_container);
        // The left edge at -40 is off screen, but sticky mode is still off, so no padding is
        // added.
        view.layout(-40, 0, 160, 60);
        assertEquals(0, view.getPaddingLeft());

        config.getStickyProgramEnabledState().setValue(true);
        // With sticky on, a left edge at -50 gives 50 px of left padding, pushing the content back
        // to the visible edge; the container padding is expected to be 8 and the background alpha
        // 191 out of 255, the dimmed state.
        view.layout(-50, 0, 150, 60);
        assertEquals(50, view.getPaddingLeft());
        assertEquals(8, container.getPaddingLeft());
        assertEquals(191, container.getBackground().getAlpha());

        // Shifting by 53 moves the left edge from -50 to 3, back on screen: the sticky padding
        // drops to 0 and the container padding shrinks from 8 to 5, that is, by the 3 px offset.
        view.offsetLeftAndRight(53);
        assertEquals(0, view.getPaddingLeft());
        assertEquals(5, container.getPaddingLeft());

        config.getCellDimmingEnabledState().setValue(false);
        // The left edge is now at -97, so the padding becomes 97; with dimming off the background
        // stays fully opaque though the cell is stuck.
        view.offsetLeftAndRight(-100);
        assertEquals(97, view.getPaddingLeft());
        assertEquals(255, container.getBackground().getAlpha());
    }

    @Test
    public void daySelectorMovesInsideTheDataRange() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        // Calendar.set with hour, minute and second leaves the milliseconds of the current time in
        // place, so they are cleared here to get exact local midnights.
        day.set(Calendar.MILLISECOND, 0);
        long dayOne = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, 1);
        long dayTwo = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, 1);
        long dayThreeMidnight = day.getTimeInMillis();

        EpgDaySelector selector = new EpgDaySelector(activity);
        List<Long> changes = new ArrayList<>();
        selector.setOnEpgDayChangedListener(changes::add);
        TextSwitcher dayText = selector.findViewById(R.id.day_text);
        View prev = selector.findViewById(R.id.prev_day);
        View next = selector.findViewById(R.id.next_day);
        // Before any data is set, clicking next must fire no day change.
        next.performClick();
        assertTrue(changes.isEmpty());

        // Data runs from 05:00 on day one to exactly day three's midnight, with the given time at
        // noon on day two: day two is shown, going back is allowed, and going forward is not,
        // because day three has no data before that midnight.
        selector.setEpgData(new EpgData(dayOne + 5 * HOUR, dayThreeMidnight), dayTwo + 12 * HOUR);
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        assertEquals(format.format(new Date(dayTwo)), ((TextView) dayText.getCurrentView()).getText().toString());
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());

        // Next is disabled, so its click must change nothing; prev then reaches day one, whose
        // data starts only at 05:00.
        next.performClick();
        prev.performClick();
        assertEquals(format.format(new Date(dayOne)), ((TextView) dayText.getCurrentView()).getText().toString());
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());
        // Prev is disabled at day one, so the listener has heard a single change, carrying that
        // day's midnight.
        prev.performClick();
        assertEquals(List.of(dayOne), changes);

        // Ending one millisecond past day three's midnight makes day three reachable, so next
        // stays enabled after the step to day two; the display stays on the earlier chosen day one
        // though the given time is on day two, and setting data adds no listener call.
        selector.setEpgData(new EpgData(dayOne, dayThreeMidnight + 1), dayTwo);
        assertEquals(format.format(new Date(dayOne)), ((TextView) dayText.getCurrentView()).getText().toString());
        next.performClick();
        assertTrue(next.isEnabled());
        assertEquals(List.of(dayOne, dayTwo), changes);
    }
}
