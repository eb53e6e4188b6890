/*
 * Holds the UI's text lookup. Each StringId's enum name is the key into a translation map, and the
 * string given to its constructor is the fallback. The outer class only groups the nested type and
 * cannot be built.
 */
package com.alletec.doris.custom.ui.view.viewmodels;

import java.util.Collections;
import java.util.Map;

/**
 * State that the player's UI shows.
 */
public final class UiViewModel {
    private UiViewModel() {
    }

    /**
     * The UI texts: the translation under a string id's name, else the English default.
     */
    public static final class UiTranslationViewModel {
        public enum StringId {
            player_error_message("Something went wrong"),
            player_error_forbidden_access("You do not have access to this video."),
            player_error_forbidden_territory("This video is not available in your territory."),
            player_error_conflict("This video is playing on too many devices."),
            player_error_retry("Your session has expired. Please try again.");

            final String defaultText;

            StringId(String defaultText) {
                this.defaultText = defaultText;
            }
        }

        private final Map<String, String> translations;

        public UiTranslationViewModel(Map<String, String> translations) {
            // A null map becomes an empty one, so every lookup falls back to the defaults instead
            // of failing.
            this.translations = translations == null ? Collections.emptyMap() : translations;
        }

        public String string(StringId id) {
            // The key is the constant's name, e.g. "player_error_conflict"; a missing key or a
            // null value gives the English default.
            String text = translations.get(id.name());
            return text == null ? id.defaultText : text;
        }
    }
}
