/*
 * Releases one MediaPlayer when run, as MediaPlayerWrapper does on a new Thread; clearing the
 * reference makes a second run do nothing.
 */
package com.torvavel.templeprayers;

import android.media.MediaPlayer;

final class ReleaseRunnable implements Runnable {

    private MediaPlayer player;

    ReleaseRunnable(final MediaPlayer aPlayer) {
        this.player = aPlayer;
    }

    @Override
    public void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }
}
