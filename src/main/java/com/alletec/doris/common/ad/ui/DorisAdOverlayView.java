/*
 * Lays ad controls over a video: an "Ad N of M (m:ss)" line, a skip countdown that gives way to a
 * skip label, and a learn-more label. show does nothing until setOverlayEnabled(true) has been
 * called. setSkipOffset should be called before progress updates, because the skip logic reads the
 * ad length and offset it stores. Most view changes are posted to the view's message queue, so
 * they run on the UI thread in the order they were posted.
 */
package com.alletec.doris.common.ad.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletec.doris.common.ad.R;

import java.util.Formatter;
import java.util.Locale;

public class DorisAdOverlayView extends RelativeLayout {

    private final TextView learnMoreTextView;
    private final TextView adsCountDownTextView;
    private final TextView skipCountDownTextView;
    private final TextView skipTextView;
    /**
     * Reused for every countdown string, so updateAdsCountDown clears it before each format to
     * keep old text from piling up.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    private final AdLabels adLabels;
    /**
     * Gates both show and whether the overlay consumes touches.
     */
    private boolean isEnabled;
    private long adDurationMs;
    /**
     * A negative value means the ad cannot be skipped, and both skip views stay hidden.
     */
    private long skipOffsetMs;

    public DorisAdOverlayView(ViewGroup videoContainer, AdLabels adLabels) {
        super(videoContainer.getContext());
        // Null labels fall back to a default AdLabels, so the label getters below always have an
        // object to call.
        this.adLabels = adLabels != null ? adLabels : new AdLabels();
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        LayoutInflater.from(getContext()).inflate(R.layout.doris_ad_overlay, this);
        adsCountDownTextView = findViewById(R.id.doris_ad_countdown_text);
        learnMoreTextView = findViewById(R.id.doris_ad_learn_more_text);
        skipCountDownTextView = findViewById(R.id.doris_ad_skip_countdown_text);
        skipTextView = findViewById(R.id.doris_ad_skip_text);
        learnMoreTextView.setText(this.adLabels.getLearnMoreLabel());
        // The listener is on the overlay itself, so v is this view and never one of the three text
        // views. While the overlay is enabled it therefore consumes every touch that reaches it,
        // keeping touches from the video underneath.
        setOnTouchListener((v, e) -> isEnabled
                && v != learnMoreTextView
                && v != skipCountDownTextView
                && v != skipTextView
        );
        // Starts disabled and hidden, and hide is posted, so the GONE state lands on the next pass
        // of the queue.
        setOverlayEnabled(false);
        hide();
    }

    public void setOverlayEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isOverlayEnabled() {
        return isEnabled;
    }

    public void show() {
        if (!isEnabled) return;
        post(() -> this.setVisibility(VISIBLE));
    }

    public void hide() {
        // The child labels are hidden too, so the next show reveals only what later updates turn
        // back on.
        post(() -> {
            this.setVisibility(GONE);
            learnMoreTextView.setVisibility(GONE);
            adsCountDownTextView.setVisibility(GONE);
            skipTextView.setVisibility(GONE);
            skipCountDownTextView.setVisibility(GONE);
        });
    }

    public void setLearnMoreClickListener(View.OnClickListener l) {
        post(() -> learnMoreTextView.setOnClickListener(l));
    }

    public void showLearnMoreText(boolean visible) {
        post(() -> learnMoreTextView.setVisibility(visible ? VISIBLE : GONE));
    }

    public void openClickThroughUrl(String url) {
        // Runs at once rather than being posted, and hands the url straight to Uri.parse.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }

    public void setSkipClickListener(View.OnClickListener l) {
        post(() -> skipTextView.setOnClickListener(l));
    }

    public void setSkipOffset(long adDurationMs, long skipOffsetMs) {
        this.adDurationMs = adDurationMs;
        this.skipOffsetMs = skipOffsetMs;
    }

    public void updateAdsProgress(
            int currentAdIndex,
            long totalAdsInBreak,
            long adPositionMs
    ) {
        post(() -> {
            // Both updates run in one posted task, so the countdown and the skip state change
            // together.
            updateAdsCountDown(currentAdIndex, totalAdsInBreak, adPositionMs);
            updateSkipCountDown(adPositionMs);
        });
    }

    private void updateAdsCountDown(
            int currentAdIndex,
            long totalAdsInBreak,
            long adPositionMs
    ) {
        // The figure shown is the ad position rounded to whole seconds, so the label counts up.
        // For example, 65,400 ms gives 65 s, shown as (1:05). Minutes wrap at 60.
        long remainingSeconds = Math.round(adPositionMs / 1000.0);
        long secs = remainingSeconds % 60;
        long mins = (remainingSeconds / 60) % 60;
        formatBuilder.setLength(0);
        String adCountDownText =
                formatter.format(
                        "%s %d %s %d : (%d:%02d)",
                        adLabels.getAdsCountDownAdLabel(),
                        currentAdIndex,
                        adLabels.getAdsCountDownOfLabel(),
                        totalAdsInBreak,
                        mins,
                        secs)
                        .toString();
        adsCountDownTextView.setText(adCountDownText);
        adsCountDownTextView.setVisibility(VISIBLE);
    }

    private void updateSkipCountDown(long adPositionMs) {
        if (skipOffsetMs < 0) {
            skipCountDownTextView.setVisibility(GONE);
            skipTextView.setVisibility(GONE);
            return;
        }

        // Time left is rounded to the nearest second, then scaled back to ms. For example, a
        // duration of 30,000 at position 12,400 leaves 17.6 s, which becomes 18,000.
        long remainingMs = Math.round((adDurationMs - adPositionMs) / 1000.0) * 1000;
        // Below skipOffsetMs the countdown shows the gap truncated to whole seconds: an offset of
        // 5,000 with 3,000 remaining shows "2s". Otherwise the skip label appears.
        if (remainingMs < skipOffsetMs) {
            skipCountDownTextView.setVisibility(VISIBLE);
            skipTextView.setVisibility(GONE);
            int skipInSec = (int) ((skipOffsetMs - remainingMs) / 1000.0);
            String skipCountDown =
                    String.format("%s %ds", adLabels.getSkipCountDownLabel(), skipInSec);
            skipCountDownTextView.setText(skipCountDown);
        } else {
            skipCountDownTextView.setVisibility(GONE);
            skipTextView.setVisibility(VISIBLE);
            skipTextView.setText(adLabels.getSkipLabel());
            // Focus moves to the skip label so key navigation lands on it.
            skipTextView.requestFocus();
        }
    }

}
