/*
 * Shows ad-break state for a cast session: an "Ad N of M" line with remaining time, a skip
 * countdown or skip button, and a learn-more label that opens the ad's click-through URL.
 * setLabels must be called before onAdStarted or any progress update, because every text is looked
 * up from the labels by key. onAdStarted stores the URL and draws the start state at position
 * zero. onAdProgressUpdated redraws the view from each new position. Skip presses go to the
 * listener, and nothing happens if none is set.
 */
package com.telrorix.connect.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorix.connect.R;
import com.telrorix.connect.models.RNLabels;

import java.util.Formatter;
import java.util.Locale;

import javax.annotation.Nullable;

public class AdProgressView extends RelativeLayout {

    private final TextView learnMoreTextView;
    private final TextView adsCountDownTextView;
    private final TextView skipCountDownTextView;
    private final TextView skipTextView;
    private final StringBuilder formatBuilder;
    private final Formatter formatter;

    private RNLabels labels;
    /**
     * A null or empty value hides the learn-more label and turns its click into a no-op.
     */
    @Nullable private String clickThroughUrl;
    private GoogleCastProgressView.GoogleCastProgressViewListener listener;

    public AdProgressView(Context context) {
        this(context, null);
    }

    public AdProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.ad_progress_view, this);
        learnMoreTextView = findViewById(R.id.ad_learn_more_text);
        adsCountDownTextView = findViewById(R.id.ad_countdown_text);
        skipCountDownTextView = findViewById(R.id.ad_skip_countdown_text);
        skipTextView = findViewById(R.id.ad_skip_text);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Bound once, and it reads clickThroughUrl when clicked, so each onAdStarted retargets it
        // without rebinding.
        learnMoreTextView.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(clickThroughUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
                getContext().startActivity(intent);
            }
        });
        // Skip presses are dropped until setListener supplies a listener.
        skipTextView.setOnClickListener(view -> {
            if (listener != null) {
                listener.skipAd();
            }
        });
    }

    public void setListener(GoogleCastProgressView.GoogleCastProgressViewListener listener) {
        this.listener = listener;
    }

    public void setLabels(RNLabels labels) {
        this.labels = labels;
    }

    public void onAdStarted(
            String adTitle,
            int adIndex,
            int totalAdsInBreak,
            long adDurationMs,
            long skipOffSetMs,
            @Nullable String clickThroughUrl
    ) {
        this.clickThroughUrl = clickThroughUrl;
        // Throws if setLabels has not been called yet, since labels is still null.
        learnMoreTextView.setText(labels.getLabel("adsLearnMore"));
        learnMoreTextView.setVisibility(TextUtils.isEmpty(clickThroughUrl) ? GONE : VISIBLE);
        // Position 0 makes updateUi leave the time off the countdown.
        updateUi(adIndex, totalAdsInBreak, 0, adDurationMs, skipOffSetMs);
    }

    public void onAdProgressUpdated(
            String currentAdTitle,
            int currentAdIndex,
            int totalAdsInBreak,
            long position,
            long adDurationMs,
            long skipOffSetMs
    ) {
        updateUi(currentAdIndex, totalAdsInBreak, position, adDurationMs, skipOffSetMs);
    }

    private void updateUi(
            int currentAdIndex,
            int totalAdsInBreak,
            long position,
            long duration,
            long skipOffSetMs
    ) {
        // Remaining time is rounded to whole seconds. For example, a duration of 30,000 at
        // position 12,400 gives 17.6, then 18, shown as (0:18). Minutes wrap at 60.
        long remainingSeconds = Math.round((duration - position) / 1000.0);
        long secs = remainingSeconds % 60;
        long mins = (remainingSeconds / 60) % 60;
        // Clears the shared builder so the formatter result holds only this string.
        formatBuilder.setLength(0);
        // Only a position of exactly zero counts as the start, and in that case the time is
        // omitted.
        boolean adJustStarted = position == 0;
        String adCountDownText =
                adJustStarted
                        ? formatter.format(
                                "%s %d %s %d",
                                labels.getLabel("adsCountdownAd"),
                                currentAdIndex,
                                labels.getLabel("adsCountdownOf"),
                                totalAdsInBreak)
                        .toString()
                        : formatter.format(
                                "%s %d %s %d (%d:%02d)",
                                labels.getLabel("adsCountdownAd"),
                                currentAdIndex,
                                labels.getLabel("adsCountdownOf"),
                                totalAdsInBreak,
                                mins,
                                secs)
                                .toString();

        adsCountDownTextView.setVisibility(VISIBLE);
        adsCountDownTextView.setText(adCountDownText);

        // A negative offset means the ad is not skippable, so both skip views are hidden.
        if (skipOffSetMs < 0) {
            skipCountDownTextView.setVisibility(GONE);
            skipTextView.setVisibility(GONE);
        } else if (position < skipOffSetMs) {
            skipCountDownTextView.setVisibility(VISIBLE);
            skipTextView.setVisibility(GONE);
            int skipInSec = (int) ((skipOffSetMs - position) / 1000.0);
            String skipCountDown =
                    String.format("%s %ds", labels.getLabel("skipAdIn"), skipInSec);
            skipCountDownTextView.setText(skipCountDown);
        } else {
            skipCountDownTextView.setVisibility(GONE);
            skipTextView.setVisibility(VISIBLE);
            skipTextView.setText(labels.getLabel("skipAd"));
        }
    }

}
