/*
 * Groups the parts of one player session: glue, view controller, player and an optional audio
 * service. The fields are final, and only the audio service may be null.
 */
package com.alletec.doris.custom.ui;

import androidx.annotation.Nullable;

import com.alletec.doris.DorisPlayer;
import com.alletec.doris.custom.ui.view.DorisViewController;
import com.alletec.doris.ext.audioonly.AudioService;

/**
 * One player session, as {@link com.telrorix.video.dorisui.DorisFactory} creates it.
 */
public class Doris {
    public final DorisGlue glue;
    public final DorisViewController controller;
    public final DorisPlayer player;
    @Nullable public final AudioService audioService;

    public Doris(DorisGlue glue, DorisViewController controller, DorisPlayer player,
                 @Nullable AudioService audioService) {
        this.glue = glue;
        this.controller = controller;
        this.player = player;
        this.audioService = audioService;
    }
}
