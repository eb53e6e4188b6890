// Stand-in for media3's AdsLoader (the engine is not served by any reachable registry).
package androidx.media3.exoplayer.source.ads;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;

/**
 * media3's AdsLoader also declares setPlayer, stop and release.
 */
public interface AdsLoader {
    interface Provider {
        @Nullable
        AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration);
    }

    /** Starts loading and playing the ads of the configuration, showing them on the provider's views. */
    void start(MediaItem.AdsConfiguration adsConfiguration, @Nullable AdViewProvider adViewProvider);
}
