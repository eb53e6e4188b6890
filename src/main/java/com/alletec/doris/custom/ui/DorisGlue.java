/*
 * Routes player events to the view controller first and then to the app's output, and triggers the
 * first load once the player is handed over. Both setView and setOutput must come before
 * setPlayer, because loading asks the view controller for its source.
 */
package com.alletec.doris.custom.ui;

import com.alletec.doris.DorisPlayer;
import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.custom.ui.view.DorisOutput;
import com.alletec.doris.custom.ui.view.DorisViewController;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;

/**
 * Joins the player, the view controller and the app: it hears the player and hands each event to the view
 * controller, then to the app's output. Once it has the player, it loads the view controller's source into it.
 */
public class DorisGlue implements DorisPlayerOutput {
    /**
     * May stay null; events are then seen only by the view controller.
     */
    private DorisOutput output;
    /**
     * Must be set before setPlayer or any event arrives, since both use it without a null check.
     */
    private DorisViewController view;

    public void setOutput(DorisOutput output) {
        this.output = output;
    }

    public void setView(DorisViewController view) {
        this.view = view;
    }

    /**
     * The player is not kept here; the glue only starts the first load through it.
     */
    public void setPlayer(DorisPlayer player) {
        player.load(view.createSource());
    }

    @Override
    public void onPlayerEvent(DorisPlayerEvent event) {
        // The view model is updated before the app's output sees the event, so the output reads
        // the new state.
        view.onPlayerEvent(event);
        if (output != null) {
            output.onPlayerEvent(event);
        }
    }

    @Override
    public void onAdEvent(DorisAdEvent event) {
        view.onAdEvent(event);
        if (output != null) {
            output.onAdEvent(event);
        }
    }
}
