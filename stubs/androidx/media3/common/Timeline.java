// Stand-in for media3's Timeline (the engine is not served by any reachable registry): empty, or one window.
package androidx.media3.common;

import androidx.annotation.Nullable;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(null);

    public static final class Window {
        public long windowStartTimeMs = C.TIME_UNSET;
        public boolean isLive;

        public boolean isLive() {
            return isLive;
        }
    }

    @Nullable private final Window window;

    public Timeline(@Nullable Window window) {
        this.window = window;
    }

    public boolean isEmpty() {
        return window == null;
    }

    /**
     * windowIndex is ignored in this stub, while media3 throws for an index outside the timeline.
     */
    public Window getWindow(int windowIndex, Window out) {
        out.windowStartTimeMs = window.windowStartTimeMs;
        out.isLive = window.isLive;
        return out;
    }
}
