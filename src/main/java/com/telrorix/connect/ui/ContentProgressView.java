/*
 * Displays a seek bar with current-time and duration labels for cast playback, plus a live badge
 * and ad markers drawn by the bar. Progress comes in through onProgressUpdated. User drags go
 * through the SeekBar callbacks, which show a floating position label that follows the thumb and,
 * on release, send the chosen position to the listener. The isSeeking and ignoreProgressUpdate
 * flags keep incoming updates from fighting a drag or snapping the bar back right after a seek.
 * The seek-bar listener is attached only while the view is in a window.
 */
package com.telrorix.connect.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrorix.connect.R;
import com.telrorix.connect.ads.CastTimeAdjuster;
import com.telrorix.connect.utils.Utils;

public class ContentProgressView extends RelativeLayout
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * Gap from the end within which a live position turns the badge red. A larger gap turns it
     * gray.
     */
    public static final int LIVE_BUFFER_MILLISECONDS = 25_000;

    private ContentSeekBar progressBar;
    /**
     * Kept from the layout so setThumbAlpha can restore the thumb after removing it.
     */
    private Drawable thumb;
    private boolean isSeeking;
    private TextView positionTextView;
    private TextView liveTextView;
    private TextView currentTimeTextView;
    private TextView durationTextView;
    private boolean isLive;
    private GoogleCastProgressView.GoogleCastProgressViewListener listener;
    /**
     * Set on release of a drag, and cleared by a delayed task that the next dropped update
     * schedules.
     */
    private boolean ignoreProgressUpdate;

    public ContentProgressView(Context context) {
        this(context, null);
    }

    public ContentProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.content_progress_view, this);
        progressBar = findViewById(R.id.progressBar);
        thumb = progressBar.getThumb();
        positionTextView = findViewById(R.id.positionTextView);
        liveTextView = findViewById(R.id.liveTextView);
        // isLive is still false here, so the badge starts hidden until setIsLive is called.
        liveTextView.setVisibility(isLive ? VISIBLE : GONE);
        liveTextView.setOnClickListener(view -> {
            if (listener != null) {
                listener.seekToLiveEdge();
            }
        });
        currentTimeTextView = findViewById(R.id.currentTimeTextView);
        durationTextView = findViewById(R.id.durationTextView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so a detached view gets no drag
        // callbacks.
        progressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressBar.setOnSeekBarChangeListener(null);
    }

    public void onProgressUpdated(long progress, long duration) {
        if (isSeeking) return;
        // Each update that arrives while the flag is set is dropped and schedules a clear 1.5 s
        // later. Repeated clears just set the flag to false again.
        if (ignoreProgressUpdate) {
            postDelayed(() -> ignoreProgressUpdate = false, 1500L);
            return;
        }
        // Values are narrowed to int, so they must stay below Integer.MAX_VALUE ms.
        setMax((int) duration);
        setProgress((int) progress);
        if (duration >= 0 && durationTextView != null) {
            durationTextView.setText(Utils.formatTime(duration));
        }
        if (progress >= 0 && currentTimeTextView != null) {
            currentTimeTextView.setText(Utils.formatTime(progress));
        }
        // For example, a duration of 600,000 at progress 570,000 leaves a gap of 30,000, which is
        // over 25,000, so the badge is gray.
        liveTextView.setBackgroundResource((duration - progress) > LIVE_BUFFER_MILLISECONDS
                ? R.drawable.googlecast_live_gray_bg
                : R.drawable.googlecast_live_red_bg);
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
        liveTextView.setVisibility(isLive ? VISIBLE : GONE);
    }

    public void setLiveLabelTranslation(String s) {
        // A null or empty translation falls back to "Live".
        liveTextView.setText(TextUtils.isEmpty(s) ? "Live" : s);
    }

    public void setTintColor(int color) {
        if (progressBar.getThumb() != null) {
            progressBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        progressBar.setProgressTintList(ColorStateList.valueOf(color));
        // The track background is always white, whatever color is passed.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
    }

    public void setProgressTimeVisible(boolean visible) {
        durationTextView.setVisibility(visible ? VISIBLE : GONE);
        currentTimeTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMax(final int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        // The animated setProgress overload exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    public void setThumbAlpha(int alpha) {
        // If the layout gave no thumb, there is nothing to show or hide.
        if (thumb == null) {
            return;
        }
        // Alpha 0 removes the thumb and its padding so the track spans the full width. Any other
        // value restores both.
        boolean isThumbVisible = alpha != 0;
        if (isThumbVisible) {
            thumb.setAlpha(alpha);
            progressBar.setThumb(thumb);
            int paddingDimen = getResources().getDimensionPixelSize(R.dimen.progress_padding);
            progressBar.setPadding(paddingDimen, 0, paddingDimen, 0);
        } else {
            progressBar.setThumb(null);
            progressBar.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes leave the floating label alone.
        if (!fromUser) return;
        updatePositionTextView(seekBar);
        // The label is measured and laid out here so its size can be read within this same
        // callback.
        positionTextView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        positionTextView.layout(0, 0, positionTextView.getMeasuredWidth(),
                positionTextView.getMeasuredHeight());
        positionTextView.setX(getPositionTextViewX(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
        updatePositionTextView(seekBar);
        positionTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        positionTextView.setVisibility(GONE);
        if (listener != null) {
            listener.seekTo(seekBar.getProgress());
        }
        // Set after seekTo, so the update that follows is skipped instead of moving the bar.
        ignoreProgressUpdate = true;
    }

    private void updatePositionTextView(SeekBar seekBar) {
        if (isLive) {
            // For live content the label shows the distance from the end. For example, max 600,000
            // at progress 540,000 gives 60,000.
            positionTextView.setText(Utils.formatTime(seekBar.getMax() - seekBar.getProgress(), true));
        } else {
            positionTextView.setText(Utils.formatTime(seekBar.getProgress()));
        }
    }

    private float getPositionTextViewX(int progress) {
        // The thumb's share of the padded track, offset by the bar's x and half the thumb, minus
        // half the label's width, centres the label on the thumb. For example, progress 500 of
        // 1,000 on a 400 px bar with 40 px of padding, x 20, a 20 px thumb and a 60 px label gives
        // 180 + 20 + 10 - 30 = 180.
        float progressPercent = ((float) progress) / progressBar.getMax();
        float padding = progressBar.getPaddingLeft() + progressBar.getPaddingRight();
        float thumbSize = getResources().getDimensionPixelSize(R.dimen.progress_thumb_size);
        float x = (progressPercent * (progressBar.getWidth() - padding))
                + progressBar.getX() + (thumbSize / 2.0f)
                - (positionTextView.getWidth() / 2.0f);
        // Clamps the label so it stays within the bar's left and right edges.
        if (x < progressBar.getX()) {
            x = progressBar.getX();
        } else if (x + positionTextView.getMeasuredWidth() > progressBar.getX() + progressBar.getWidth()) {
            x = (progressBar.getX() + progressBar.getWidth()) - positionTextView.getMeasuredWidth();
        }
        return x;
    }

    public void setListener(GoogleCastProgressView.GoogleCastProgressViewListener listener) {
        this.listener = listener;
    }

    public void updateAdMarkers(CastTimeAdjuster.AdMarkers adMarkers) {
        // Marker drawing is left entirely to ContentSeekBar.
        progressBar.updateAdMarkers(adMarkers);
    }

}
