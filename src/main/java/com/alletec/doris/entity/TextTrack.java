/*
 * Holds a subtitle track's uri with an optional MIME type and language, all as given.
 * Source.buildSubtitle reads it, fills a null MIME type from the uri's file ending and passes the
 * language on as it is.
 */
package com.alletec.doris.entity;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A side-loaded subtitle track. A null MIME type is worked out from the uri.
 */
public final class TextTrack {
    private final Uri uri;
    @Nullable private final String mimeType;
    @Nullable private final String language;

    public TextTrack(Uri uri, @Nullable String mimeType, @Nullable String language) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.language = language;
    }

    public Uri getUri() {
        return uri;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }
}
