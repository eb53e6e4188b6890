/*
 * Implemented by ExoDorisImaDaiWrapper, which registers itself on the player so that seeks and
 * timed texts pass through it.
 */
package com.alletec.doris.ext.imadai;

/**
 * What {@link ExoDorisImaDaiPlayer} hands to the IMA DAI stream: seeks and the stream's timed texts.
 */
public interface ExoDorisImaDaiPlayerCallback {
    void onSeek(int mediaItemIndex, long positionMs);

    void onUserTextReceived(String text);
}
