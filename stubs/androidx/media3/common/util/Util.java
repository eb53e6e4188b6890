// Stand-in for media3's Util (the engine is not served by any reachable registry): the members the project calls.
package androidx.media3.common.util;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import java.util.Objects;
import java.util.UUID;

public final class Util {
    private Util() {
    }

    public static boolean areEqual(@Nullable Object o1, @Nullable Object o2) {
        return Objects.equals(o1, o2);
    }

    /** The DRM scheme's UUID: a name ("widevine", "playready", "clearkey") or a UUID string, else null. */
    @Nullable
    public static UUID getDrmUuid(String drmScheme) {
        // A null scheme gives null here, while media3 lowercases it with no null check and so
        // throws.
        switch (drmScheme == null ? "" : drmScheme.toLowerCase()) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    return UUID.fromString(drmScheme);
                } catch (RuntimeException e) {
                    return null;
                }
        }
    }
}
