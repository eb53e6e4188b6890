/*
 * The playlist's items, with headIndex marking the current one or -1 for none.
 */
package com.alletec.doris.custom.ui.entity.playlist;

import java.util.List;

/**
 * The items that play after the current one; headIndex is the current item's index, or -1.
 */
public final class Playlist {
    public final int headIndex;
    public final List<PlaylistItem> items;

    public Playlist(int headIndex, List<PlaylistItem> items) {
        this.headIndex = headIndex;
        this.items = items;
    }
}
