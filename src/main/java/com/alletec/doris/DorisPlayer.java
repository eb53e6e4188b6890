/*
 * The contract for a source player: load prepares a source, play, pause and seekTo control it,
 * release ends it, and one DorisPlayerOutput receives its events.
 */
package com.alletec.doris;

import com.alletec.doris.entity.Source;

/**
 * A player of {@link Source}s that reports to one {@link DorisPlayerOutput}.
 */
public interface DorisPlayer {
    void load(Source source);

    /**
     * @param resetPosition whether playback starts at the source's start (or resume position) rather than at the
     *                      current position.
     */
    void load(Source source, boolean resetPosition);

    void play();

    void pause();

    void seekTo(long positionMs);

    void release();

    /**
     * Holds one output at a time; each call replaces the previous one.
     */
    void setDorisListener(DorisPlayerOutput output);
}
