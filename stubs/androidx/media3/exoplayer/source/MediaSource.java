// Stand-in for media3's MediaSource (the engine is not served by any reachable registry): the media item that the
// player plays and, for an item with ads, the ads loader that preparing it starts.
package androidx.media3.exoplayer.source;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.ads.AdsLoader;

/**
 * This stub makes it a class, while media3's MediaSource is an interface.
 */
public class MediaSource {
    private final MediaItem mediaItem;
    @Nullable private final AdsLoader adsLoader;
    @Nullable private final AdViewProvider adViewProvider;

    public MediaSource(MediaItem mediaItem, @Nullable AdsLoader adsLoader, @Nullable AdViewProvider adViewProvider) {
        this.mediaItem = mediaItem;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** Called by the player when it prepares this source. */
    public void prepareSource() {
        if (adsLoader != null) {
            adsLoader.start(mediaItem.localConfiguration.adsConfiguration, adViewProvider);
        }
    }
}
