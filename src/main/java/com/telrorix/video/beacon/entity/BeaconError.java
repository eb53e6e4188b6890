/*
 * Wraps an integer error code and turns it into localized title and message text for the player.
 * Instances are made only through error(int), which accepts any code, and getInfo looks up
 * translation strings from the given labels by that code. Codes without a dedicated case,
 * including UNKNOWN and VIDEO_ERROR themselves, collapse into a generic result reported as
 * VIDEO_ERROR with no message.
 */
package com.telrorix.video.beacon.entity;

import static com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel.StringId.player_error_conflict;
import static com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel.StringId.player_error_forbidden_access;
import static com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel.StringId.player_error_forbidden_territory;
import static com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel.StringId.player_error_message;
import static com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel.StringId.player_error_retry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alletec.doris.custom.ui.view.viewmodels.UiViewModel.UiTranslationViewModel;

public class BeaconError {
    public static final int UNKNOWN = 0;
    public static final int VIDEO_FORBIDDEN_ACCESS = 401;
    public static final int VIDEO_FORBIDDEN_TERRITORY = 403;
    public static final int REFRESH_TOKEN_EXPIRED = 404;
    public static final int CONFLICT = 409;
    public static final int VIDEO_ERROR = 500;

    private final int code;

    private BeaconError(int code) {
        this.code = code;
    }

    @NonNull
    public BeaconError.Info getInfo(@NonNull UiTranslationViewModel labels) {
        // Each matched code keeps its own value and pairs the shared generic title with a specific
        // message; for example error(403).getInfo(labels) gives code 403, the generic title and
        // the territory message.
        switch (code) {
            case VIDEO_FORBIDDEN_ACCESS:
                return new Info(code, labels.string(player_error_message), labels.string(player_error_forbidden_access));
            case VIDEO_FORBIDDEN_TERRITORY:
                return new Info(code, labels.string(player_error_message), labels.string(player_error_forbidden_territory));
            case CONFLICT:
                return new Info(code, labels.string(player_error_message), labels.string(player_error_conflict));
            case REFRESH_TOKEN_EXPIRED:
                return new Info(code, labels.string(player_error_message), labels.string(player_error_retry));
            default:
                // The code is rewritten here, so error(0) or error(999) both yield an Info with
                // code 500 and a null message; callers never see an unlisted code in Info.
                return new Info(VIDEO_ERROR, labels.string(player_error_message), null);
        }
    }

    /**
     * No validation is done, so out-of-range codes are accepted and only resolved later by
     * getInfo's default branch.
     */
    public static BeaconError error(int errorCode) {
        return new BeaconError(errorCode);
    }

    public static class Info {
        public final int code;
        public final String title;
        /**
         * Null only for the default branch of getInfo; every listed code supplies a message.
         */
        @Nullable
        public final String message;
        public Info(int code, String title, String message) {
            this.code = code;
            this.title = title;
            this.message = message;
        }
    }
}
