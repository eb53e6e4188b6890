/*
 * Static helpers used by the Yospace player: unit conversions between micro, milli and whole
 * seconds, a main-thread check, and log strings for content types, ad breaks and adverts.
 */
package com.alletec.doris.ext.yossai;

import android.os.Looper;

import androidx.media3.common.C;

import com.yospace.admanagement.AdBreak;
import com.yospace.admanagement.Advert;

import java.util.List;

public class ExoDorisYoSsaiUtil {

    /**
     * Private, so the class has no instances.
     */
    private ExoDorisYoSsaiUtil() {

    }

    /**
     * Scales a media time in microseconds to milliseconds.
     */
    public static long usToMs(long timeUs) {
        // Integer division truncates, e.g. 1999 us gives 1 ms.
        return timeUs / 1000;
    }

    /**
     * Scales a time in milliseconds to microseconds.
     */
    public static long msToUs(long timeMs) {
        // Has no overflow check, so inputs above Long.MAX_VALUE / 1000 wrap around.
        return timeMs * 1000;
    }

    public static boolean isInMainLooper() {
        // False on any thread without a looper, since myLooper then returns null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String toString(int type) {
        // Any type not listed here maps to OTHER.
        switch (type) {
            case C.TYPE_DASH:
                return "DASH";
            case C.TYPE_SS:
                return "SMOOTH";
            case C.TYPE_HLS:
                return "HLS";
            case C.TYPE_RTSP:
                return "RTSP";
            default:
                return "OTHER";
        }
    }

    /**
     * The list must be non-null. An empty list gives AdBreaks{breakCount=0}.
     */
    public static String toString(List<AdBreak> adBreaks) {
        StringBuilder sb = new StringBuilder("AdBreaks{");
        sb.append("breakCount=").append(adBreaks.size());
        for (AdBreak adBreak : adBreaks) {
            sb.append(", ");
            sb.append(ExoDorisYoSsaiUtil.toString(adBreak));
        }
        sb.append("}");
        return sb.toString();
    }

    public static String toString(AdBreak adBreak) {
        // A null break adds no text, so the list form still shows the separator.
        if (adBreak == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("Break{");
        List<Advert> adverts = adBreak.getAdverts();
        sb.append("breakId=").append(adBreak.getIdentifier());
        sb.append(", breakType=").append(adBreak.getAdBreakType());
        sb.append(", durationMs=").append(adBreak.getDuration());
        sb.append(", start=").append(adBreak.getStart());
        sb.append(", position=").append(adBreak.getPosition());
        sb.append(", active=").append(adBreak.isActive());
        sb.append(", adCount=").append(adverts.size());
        for (Advert advert : adverts) {
            sb.append(", ");
            sb.append(ExoDorisYoSsaiUtil.toString(advert));
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Unlike the AdBreak overload, this one has no null check.
     */
    public static String toString(Advert advert) {
        StringBuilder sb = new StringBuilder("Advert{");
        sb.append("adId=").append(advert.getIdentifier());
        sb.append(", durationMs=").append(advert.getDuration());
        sb.append(", start=").append(advert.getStart());
        sb.append(", filler=").append(advert.isFiller());
        sb.append(", active=").append(advert.isActive());
        sb.append(", sequence=").append(advert.getSequence());
        sb.append("}");
        return sb.toString();
    }

    /**
     * Scales a time in microseconds to seconds.
     */
    public static float usToS(long timeUs) {
        // Float division keeps fractions, e.g. 1500000 us gives 1.5 s.
        return timeUs / 1000000f;
    }

    /**
     * Scales a time in milliseconds to seconds.
     */
    public static float msToS(long timeMs) {
        // e.g. 2500 ms gives 2.5 s, as printed with %.3f in the skip log.
        return timeMs / 1000f;
    }
}
