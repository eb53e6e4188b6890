/*
 * One playlist entry: identity, type, title, thumbnail, resume position and duration.
 */
package com.alletec.doris.custom.ui.entity.playlist;

public final class PlaylistItem {
    public final String id;
    public final String type;
    public final String title;
    public final String thumbnailUrl;
    public final int resumePosition;
    public final int duration;

    public PlaylistItem(String id, String type, String title, String thumbnailUrl, int resumePosition, int duration) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.resumePosition = resumePosition;
        this.duration = duration;
    }
}
