/*
 * Builds the player's media source for a media item. An ads loader is attached only when the item
 * carries an ad configuration and ad insertion components have been set, so
 * setLocalAdInsertionComponents must run before createMediaSource for ads to load.
 */
package com.alletec.doris.source;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ads.AdsLoader;

/**
 * Makes the engine's media source for a source's media item.
 */
public class DorisMediaSourceFactory {
    /**
     * Both stay null until setLocalAdInsertionComponents runs; the view provider is passed on even
     * when no loader is made.
     */
    @Nullable private AdsLoader.Provider adsLoaderProvider;
    @Nullable private AdViewProvider adViewProvider;

    /**
     * For a media item with an ad tag, the media source starts the loader that the provider gives for that tag,
     * showing the ads on the ad view provider's views.
     */
    public DorisMediaSourceFactory setLocalAdInsertionComponents(AdsLoader.Provider adsLoaderProvider,
                                                                 AdViewProvider adViewProvider) {
        this.adsLoaderProvider = adsLoaderProvider;
        this.adViewProvider = adViewProvider;
        return this;
    }

    public MediaSource createMediaSource(MediaItem mediaItem) {
        MediaItem.AdsConfiguration adsConfiguration = mediaItem.localConfiguration.adsConfiguration;
        // If either the configuration or the provider is null, the source gets no loader, so an ad
        // tag is ignored until components are set.
        AdsLoader adsLoader = adsConfiguration == null || adsLoaderProvider == null
            ? null
            : adsLoaderProvider.getAdsLoader(adsConfiguration);
        return new MediaSource(mediaItem, adsLoader, adViewProvider);
    }
}
