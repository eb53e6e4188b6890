/*
 * A named moment of the video: position in milliseconds, name and thumbnail.
 */
package com.alletec.doris.custom.ui.entity.annotation;

/**
 * A named moment of the video, shown on the seek bar with its thumbnail.
 */
public final class Annotation {
    public final long positionMs;
    public final String name;
    public final String thumbnail;

    public Annotation(long positionMs, String name, String thumbnail) {
        this.positionMs = positionMs;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
