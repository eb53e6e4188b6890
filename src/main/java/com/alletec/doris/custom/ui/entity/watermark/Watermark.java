/*
 * The image shown over the video, built from a metadata bundle's "watermark" entry.
 */
package com.alletec.doris.custom.ui.entity.watermark;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * The image shown over the video.
 */
public final class Watermark {
    public final String imageUrl;

    public Watermark(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The watermark that the metadata names under "watermark", or null when there is none.
     */
    @Nullable
    public static Watermark fromMap(@Nullable Bundle metadata) {
        String imageUrl = metadata == null ? null : metadata.getString("watermark");
        // A missing bundle, a missing key and an empty string all give null, so a watermark always
        // has a non-empty URL.
        return TextUtils.isEmpty(imageUrl) ? null : new Watermark(imageUrl);
    }
}
