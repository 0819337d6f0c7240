/*
 * A playback control contract: state queries, plus start, pause, stop and seek, and setting a data
 * source and preparing it asynchronously.
 */
package com.alvilia.ubabe.core.player;

public interface PlayerController {
    boolean isPrepared();

    boolean isBuffering();

    boolean isCompleted();

    boolean isReleased();

    boolean isPlaying();

    boolean isLive();

    void start();

    void pause();

    void stop();

    void seekTo(int position);

    void setDataSource(String source);

    void prepareAsync();
}
