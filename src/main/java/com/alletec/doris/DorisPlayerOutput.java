/*
 * A callback pair for player and ad events. The empty defaults let an implementer override only
 * one of them, as DUMMY_PLAYER_OUTPUT overrides neither.
 */
package com.alletec.doris;

import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;

/**
 * Hears a player's events. Both methods do nothing unless overridden.
 */
public interface DorisPlayerOutput {
    default void onPlayerEvent(DorisPlayerEvent event) {
    }

    default void onAdEvent(DorisAdEvent event) {
    }
}
