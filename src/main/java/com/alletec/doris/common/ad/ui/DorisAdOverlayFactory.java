/*
 * Builds an ad overlay, tags it with a fixed resource id and appends it to the given container,
 * sized to fill it and constrained on all four sides to the container's own id. The overlay is
 * attached before it is returned, and appending it after the existing children draws it above
 * them.
 */
package com.alletec.doris.common.ad.ui;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alletec.doris.common.ad.R;

public class DorisAdOverlayFactory {

    private DorisAdOverlayFactory() {
        // cannot be instantiated
    }

    public static DorisAdOverlayView createView(
            ViewGroup videoContainer,
            AdLabels adLabels
    ) {
        DorisAdOverlayView adOverlayView = new DorisAdOverlayView(videoContainer, adLabels);
        adOverlayView.setId(R.id.doris_ad_overlay);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        lp.startToStart = videoContainer.getId();
        lp.endToEnd = videoContainer.getId();
        lp.topToTop = videoContainer.getId();
        lp.bottomToBottom = videoContainer.getId();
        videoContainer.addView(adOverlayView, lp);
        return adOverlayView;
    }

}
