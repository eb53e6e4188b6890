// Stand-in for the IMA SDK's StreamManager (an ad service, not served by any reachable registry). init() has the
// player load the stream url; then, as the player's position passes an ad break, it reports the break's start and
// end (with its one ad's start and completion) to its listeners and marks the break played.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StreamManager implements VideoStreamPlayer.VideoStreamPlayerCallback {
    private static final long POLL_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoStreamPlayer player;
    private final String streamUrl;
    private final List<CuePoint> cuePoints = new ArrayList<>();
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<>();
    private final List<String> userTexts = new ArrayList<>();
    private Map<String, String> adTagParameters = Collections.emptyMap();
    @Nullable private CuePoint currentBreak;

    /**
     * Polling the player's position every 200 ms stands in for the SDK's own ad timing. For
     * example, a break from 10000 to 40000 ms sends AD_BREAK_STARTED and STARTED once a poll sees
     * 12000 ms, and COMPLETED and AD_BREAK_ENDED once a poll sees 40000 ms or more.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            long positionMs = player.getContentProgress().getCurrentTimeMs();
            if (currentBreak != null && positionMs >= currentBreak.getEndTimeMs()) {
                CuePoint ended = currentBreak;
                currentBreak = null;
                ended.played = true;
                send(AdEvent.AdEventType.COMPLETED, ended);
                send(AdEvent.AdEventType.AD_BREAK_ENDED, ended);
            }
            for (CuePoint cuePoint : cuePoints) {
                // Only a break that is not yet played and holds the position can start, and played
                // breaks never start again, even after seeking back.
                if (currentBreak == null && !cuePoint.played && positionMs >= cuePoint.getStartTimeMs()
                    && positionMs < cuePoint.getEndTimeMs()) {
                    currentBreak = cuePoint;
                    send(AdEvent.AdEventType.AD_BREAK_STARTED, cuePoint);
                    send(AdEvent.AdEventType.STARTED, cuePoint);
                }
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    StreamManager(VideoStreamPlayer player, String streamUrl, List<CuePoint> adBreaks) {
        this.player = player;
        this.streamUrl = streamUrl;
        // Copies only start and end, so every stream begins with unplayed breaks.
        for (CuePoint adBreak : adBreaks) {
            cuePoints.add(new CuePoint(adBreak.getStartTimeMs(), adBreak.getEndTimeMs()));
        }
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    public void init() {
        player.addCallback(this);
        player.loadUrl(streamUrl, Collections.emptyList());
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    /** The ad break that starts at or before the stream time, or null. */
    @Nullable
    public CuePoint getPreviousCuePointForStreamTimeMs(long streamTimeMs) {
        CuePoint previous = null;
        for (CuePoint cuePoint : cuePoints) {
            if (cuePoint.getStartTimeMs() <= streamTimeMs
                && (previous == null || cuePoint.getStartTimeMs() > previous.getStartTimeMs())) {
                previous = cuePoint;
            }
        }
        return previous;
    }

    public void replaceAdTagParameters(Map<String, String> adTagParameters) {
        this.adTagParameters = adTagParameters;
    }

    /** The ad tag parameters that the app last gave, for tests. */
    public Map<String, String> getAdTagParameters() {
        return adTagParameters;
    }

    @Override
    public void onUserTextReceived(String userText) {
        userTexts.add(userText);
    }

    /** The timed texts the player handed on, for tests. */
    public List<String> getUserTexts() {
        return userTexts;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        player.removeCallback(this);
        listeners.clear();
    }

    private void send(AdEvent.AdEventType type, CuePoint cuePoint) {
        // The id is "break-" plus the start ms, with one ad per break.
        Ad ad = () -> "break-" + cuePoint.getStartTimeMs();
        for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(AdEvent.of(type, ad));
        }
    }
}
