// Stand-in for the IMA SDK's VideoStreamPlayer (an ad service, not served by any reachable registry): the app's
// player, which the SDK asks to play the stream and to tell its position.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

/**
 * Lacks IMA's ad-break, seek, pause and volume methods, and has only these four.
 */
public interface VideoStreamPlayer {
    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }

    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    VideoProgressUpdate getContentProgress();

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);
}
