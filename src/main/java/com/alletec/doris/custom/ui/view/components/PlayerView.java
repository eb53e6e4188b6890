/*
 * Builds a frame layout holding two full-size surfaces, with the second one added above the main
 * one but gone. The view also serves as the ad view provider, so ad views become further children
 * over both surfaces. Callers take the surfaces through the getters and hand them to players.
 */
package com.alletec.doris.custom.ui.view.components;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.AdViewProvider;

/**
 * The player's view: the main surface, a second surface for clips and live ads (hidden until used) and, as the
 * ad view provider, the room for ad views over both.
 */
public class PlayerView extends FrameLayout implements AdViewProvider {
    private final SurfaceView surfaceView;
    private final SurfaceView secondarySurfaceView;

    public PlayerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        secondarySurfaceView = new SurfaceView(context);
        // Because it is added after the main surface, this surface draws over it once it is made
        // visible.
        secondarySurfaceView.setVisibility(GONE);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(secondarySurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceView getSecondarySurfaceView() {
        return secondarySurfaceView;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // Ad views go straight into this layout, above the two surfaces added in the constructor.
        return this;
    }
}
