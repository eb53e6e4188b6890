// Stand-in for media3's AdViewProvider (the engine is not served by any reachable registry).
package androidx.media3.common;

import android.view.ViewGroup;

/**
 * Unlike media3, this stub has no default getAdOverlayInfos method.
 */
public interface AdViewProvider {
    ViewGroup getAdViewGroup();
}
