/*
 * Describes a React Native overlay and finds the initial props of its "tvx" component for the
 * player.
 */
package com.telrorix.video.dorisui.overlay.config;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The overlay that React Native shows over the player: its type, button icon and components.
 */
public final class OverlayConfig {
    public final String type;
    public final String buttonIconUrl;
    public final List<Component> components;

    public OverlayConfig(String type, String buttonIconUrl, List<Component> components) {
        this.type = type;
        this.buttonIconUrl = buttonIconUrl;
        this.components = components;
    }

    /**
     * The initial props of the config's "tvx" component, or null (also for a null config).
     */
    @Nullable
    public static Bundle getTvxConfig(@Nullable OverlayConfig config) {
        if (config != null) {
            // The first "tvx" component wins; later ones are ignored.
            for (Component component : config.components) {
                // Comparing from the literal tolerates a null component type.
                if ("tvx".equals(component.type)) {
                    // This can be null even when a "tvx" component exists, because its props are
                    // optional.
                    return component.initialProps;
                }
            }
        }
        return null;
    }

    /**
     * Name and type are stored as given; only the props may be null.
     */
    public static final class Component {
        public final String name;
        public final String type;
        @Nullable public final Bundle initialProps;

        public Component(String name, String type, @Nullable Bundle initialProps) {
            this.name = name;
            this.type = type;
            this.initialProps = initialProps;
        }
    }
}
