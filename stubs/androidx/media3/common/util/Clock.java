// Stand-in for media3's Clock (the engine is not served by any reachable registry).
package androidx.media3.common.util;

import android.os.SystemClock;

public interface Clock {
    Clock DEFAULT = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
