/*
 * An immutable value holding a seek window in milliseconds and a start flag. ExoDoris.load reads
 * the flag and start to choose where playback begins, and TimelineConverter clamps seek positions
 * to the two bounds.
 */
package androidx.media3.common.endeavor;

import androidx.media3.common.C;

/**
 * The part of a stream that the user may seek in. {@link C#TIME_UNSET} leaves that side open. With seekToStart,
 * playback starts at the start of the range.
 */
public final class LimitedSeekRange {
    private final long startMs;
    private final long endMs;
    private final boolean seekToStart;

    private LimitedSeekRange(long startMs, long endMs, boolean seekToStart) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.seekToStart = seekToStart;
    }

    /**
     * Values are stored as given; C.TIME_UNSET on either side is the marker that both readers
     * treat as an open bound.
     */
    public static LimitedSeekRange from(long startMs, long endMs, boolean seekToStart) {
        return new LimitedSeekRange(startMs, endMs, seekToStart);
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public boolean isSeekToStart() {
        return seekToStart;
    }
}
