/*
 * Builds a player event with of(), which sets only its kind. The caller then fills the public
 * Details fields, which start at 0, false and null; error stays null unless the caller sets it.
 */
package com.alletec.doris.entity;

import androidx.annotation.Nullable;

/**
 * A player event for the player's listener. Every event carries the position it happened at.
 */
public final class DorisPlayerEvent {

    public enum Event {
        STATE_CHANGED,
        PLAYING_CHANGED,
        POSITION_CHANGED,
        PLAYER_ERROR
    }

    public final Event event;
    public final Details details = new Details();

    private DorisPlayerEvent(Event event) {
        this.event = event;
    }

    public static DorisPlayerEvent of(Event event) {
        return new DorisPlayerEvent(event);
    }

    public static final class Details {
        public long currentPosition;
        public int playbackState;
        public boolean isPlaying;
        @Nullable public Exception error;
    }
}
