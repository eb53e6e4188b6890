/*
 * Clamps seek bar positions into the current source's limited seek range. ExoDoris sets the range
 * on each load and passes every seekTo through scaleSeekbarToTimelineMs.
 */
package com.alletec.doris;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.endeavor.LimitedSeekRange;

/**
 * Maps seek bar positions to positions in the player's timeline, keeping them inside the source's
 * {@link LimitedSeekRange} when it has one.
 */
public final class TimelineConverter {
    @Nullable private LimitedSeekRange limitedSeekRange;

    public void setLimitedSeekRange(@Nullable LimitedSeekRange limitedSeekRange) {
        this.limitedSeekRange = limitedSeekRange;
    }

    /**
     * Example with a range of 10000 to 50000: 5000 gives 10000, 70000 gives 50000, 20000 is
     * unchanged. The start bound is checked first, and an unset bound is skipped.
     */
    public long scaleSeekbarToTimelineMs(long seekbarMs) {
        // With no range, positions pass through unchanged, including negative ones.
        if (limitedSeekRange == null) {
            return seekbarMs;
        }
        if (limitedSeekRange.getStartMs() != C.TIME_UNSET && seekbarMs < limitedSeekRange.getStartMs()) {
            return limitedSeekRange.getStartMs();
        }
        if (limitedSeekRange.getEndMs() != C.TIME_UNSET && seekbarMs > limitedSeekRange.getEndMs()) {
            return limitedSeekRange.getEndMs();
        }
        return seekbarMs;
    }
}
