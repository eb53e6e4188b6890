// Stand-in for the DRM helpers that the project calls on media3's WidevineUtil (not served by any reachable
// registry). This machine has no DRM device: it describes the system it is asked for and no more.
package androidx.media3.exoplayer.drm;

import androidx.annotation.Nullable;

import java.util.UUID;

public final class WidevineUtil {
    private WidevineUtil() {
    }

    /** Describes the DRM system of the scheme. */
    public static String getSystem(UUID scheme) {
        return "{\"scheme\":\"" + scheme + "\",\"device\":\"" + android.os.Build.MODEL + "\"}";
    }

    /** The X-DRM-INFO header value: the system's description, with the extra text when there is one. */
    public static String createXDrmInfoHeader(String system, @Nullable String extra) {
        return extra == null ? system : system + ";" + extra;
    }
}
