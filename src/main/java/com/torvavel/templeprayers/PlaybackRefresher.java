package com.torvavel.templeprayers;

/**
 * Queries the holder's wrapper and ignores both results. isPlaying still passes through
 * updateCommand.
 */
final class PlaybackRefresher implements Runnable {

    /**
     * The holder bean whose player is queried.
     */
    final PlaybackHolder holder;

    /**
     * Creates an instance of this Runnable that queries the paused
     * and playing state of the holder's player wrapper.
     *
     * @param aPlaybackHolder the playback holder bean that provides access
     *                        to the PlayerWrapper to query
     */
    PlaybackRefresher(final PlaybackHolder aPlaybackHolder) {
        this.holder = aPlaybackHolder;
    }

    @Override
    public void run() {
        this.holder.wrapper.isPaused();
        this.holder.wrapper.isPlaying();
    }
}
