/*
 * Draws ad break marks over the standard seek bar. Positions come from the AdMarkers set through
 * updateAdMarkers, which also triggers a redraw.
 */
package com.telrorix.connect.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.telrorix.connect.ads.CastTimeAdjuster;

/**
 * A seek bar that marks its ad breaks: a small yellow mark at each ad time, gray once played.
 */
public class ContentSeekBar extends SeekBar {
    private static final int MARKER_WIDTH_PX = 6;

    private final Paint markerPaint = new Paint();
    @Nullable private CastTimeAdjuster.AdMarkers adMarkers;

    public ContentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateAdMarkers(CastTimeAdjuster.AdMarkers adMarkers) {
        this.adMarkers = adMarkers;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without markers, or with a zero max, there is nothing to scale against, so the division
        // below is skipped.
        if (adMarkers == null || getMax() <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centers each square mark vertically on the bar.
        float top = getHeight() / 2f - MARKER_WIDTH_PX / 2f;
        for (int i = 0; i < adMarkers.adGroupTimesMs.length; i++) {
            // Positions scale linearly over the padded track; with max 100000, an ad at 25000 and
            // a width of 400, x is paddingLeft + 100.
            float x = getPaddingLeft() + width * (float) adMarkers.adGroupTimesMs[i] / getMax();
            markerPaint.setColor(adMarkers.playedAdGroups[i] ? Color.GRAY : Color.YELLOW);
            canvas.drawRect(x, top, x + MARKER_WIDTH_PX, top + MARKER_WIDTH_PX, markerPaint);
        }
    }
}
