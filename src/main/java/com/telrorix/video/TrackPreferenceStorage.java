/*
 * Keeps one process-wide store of the viewer's subtitle choice in private shared preferences;
 * isEnabled tells whether any choice was stored, and the language getters read the choice itself.
 */
package com.telrorix.video;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The viewer's stored subtitle choice. It is off until a choice is stored.
 */
public final class TrackPreferenceStorage {
    private static final String PREFERENCES = "track_preferences";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_SUBTITLE_LANGUAGE = "subtitle_language";

    @Nullable private static TrackPreferenceStorage instance;
    private final SharedPreferences preferences;

    private TrackPreferenceStorage(Context context) {
        // Using the application context means the singleton holds no reference to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized TrackPreferenceStorage getInstance(Context context) {
        if (instance == null) {
            instance = new TrackPreferenceStorage(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public boolean isNoSubtitlePreferred() {
        // Also true before any choice is stored, so check isEnabled to tell "never chose" from
        // "chose none".
        return getPreferredSubtitleLanguage() == null;
    }

    @Nullable
    public String getPreferredSubtitleLanguage() {
        return preferences.getString(KEY_SUBTITLE_LANGUAGE, null);
    }

    /**
     * Stores the subtitle language the viewer chose, or null for no subtitles, and turns the preference on.
     */
    public void setPreferredSubtitleLanguage(@Nullable String language) {
        // A null language removes the stored string, which makes isNoSubtitlePreferred true; apply
        // writes in the background.
        preferences.edit().putBoolean(KEY_ENABLED, true).putString(KEY_SUBTITLE_LANGUAGE, language).apply();
    }
}
