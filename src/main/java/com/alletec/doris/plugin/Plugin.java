package com.alletec.doris.plugin;

import com.alletec.doris.DorisPlayerOutput;

/**
 * An add-on that hears every event the player's listener hears.
 */
public interface Plugin extends DorisPlayerOutput {
}
