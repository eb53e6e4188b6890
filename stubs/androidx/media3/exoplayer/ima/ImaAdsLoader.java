// Stand-in for media3's ImaAdsLoader (IMA is an ad service, not served by any reachable registry). Started for an
// ad tag, it plays one ad in place of the content (whose position holds meanwhile) and reports it (loaded, started,
// completed, all ads completed) to its listeners; the ad's time passes only while the player plays. It fetches
// nothing. An ad tag that is not http(s) fails to load, as a malformed tag would.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ads.AdsLoader;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public final class ImaAdsLoader implements AdsLoader {

    /** How long the one ad of a break plays. */
    public static final long AD_DURATION_MS = 10_000;

    public static final class Builder {
        @Nullable private AdEvent.AdEventListener adEventListener;
        @Nullable private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adEventListener, adErrorListener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable private final AdEvent.AdEventListener adEventListener;
    @Nullable private final AdErrorEvent.AdErrorListener adErrorListener;
    @Nullable private ExoPlayer player;

    private ImaAdsLoader(@Nullable AdEvent.AdEventListener adEventListener,
                         @Nullable AdErrorEvent.AdErrorListener adErrorListener) {
        this.adEventListener = adEventListener;
        this.adErrorListener = adErrorListener;
    }

    public void setPlayer(@Nullable ExoPlayer player) {
        this.player = player;
    }

    @Override
    public void start(MediaItem.AdsConfiguration adsConfiguration, @Nullable AdViewProvider adViewProvider) {
        String scheme = adsConfiguration.adTagUri.getScheme();
        // An unset player is reported as an ad error in this stub, while media3 throws
        // IllegalStateException when setPlayer was not called before preparing.
        if (player == null || !("http".equals(scheme) || "https".equals(scheme))) {
            AdError error = new AdError("Failed to load the ad tag " + adsConfiguration.adTagUri);
            handler.post(() -> {
                if (adErrorListener != null) {
                    adErrorListener.onAdError(() -> error);
                }
            });
            return;
        }
        Ad ad = () -> String.valueOf(adsConfiguration.adTagUri.hashCode());
        player.setPlayingAd(true);
        // This stub sends only LOADED, STARTED, COMPLETED and ALL_ADS_COMPLETED, while IMA also
        // sends others, such as CONTENT_PAUSE_REQUESTED and the quartile events.
        handler.post(() -> {
            send(AdEvent.AdEventType.LOADED, ad);
            send(AdEvent.AdEventType.STARTED, ad);
        });
        handler.post(new Runnable() {
            private long playedMs;
            private long lastMs = player.getClock().elapsedRealtime();

            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                long nowMs = player.getClock().elapsedRealtime();
                if (player.isPlaying()) {
                    playedMs += nowMs - lastMs;
                }
                lastMs = nowMs;
                if (playedMs < AD_DURATION_MS) {
                    handler.postDelayed(this, 200);
                } else {
                    player.setPlayingAd(false);
                    send(AdEvent.AdEventType.COMPLETED, ad);
                    send(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
                }
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.setPlayingAd(false);
        }
        player = null;
    }

    private void send(AdEvent.AdEventType type, @Nullable Ad ad) {
        if (adEventListener != null) {
            adEventListener.onAdEvent(AdEvent.of(type, ad));
        }
    }
}
