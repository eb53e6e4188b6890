// Stand-in for the IMA SDK's StreamDisplayContainer (an ad service, not served by any reachable registry): the
// stand-in draws no ad UI in the container, it only reaches the player.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public final class StreamDisplayContainer {
    final VideoStreamPlayer videoStreamPlayer;

    StreamDisplayContainer(ViewGroup adContainer, VideoStreamPlayer videoStreamPlayer) {
        this.videoStreamPlayer = videoStreamPlayer;
    }
}
