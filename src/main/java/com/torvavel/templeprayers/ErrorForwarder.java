/*
 * Handles MediaPlayer errors for a MediaPlayerWrapper by marking it ERROR, then returns the
 * errorListener's answer to the player.
 */
package com.torvavel.templeprayers;

import android.media.MediaPlayer;

final class ErrorForwarder
        implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper wrapper;

    ErrorForwarder(
            final MediaPlayerWrapper parent) {

        super();

        this.wrapper = parent;
    }

    @Override
    public boolean onError(
            final MediaPlayer mp, final int what, final int extra) {

        this.wrapper.setState(MediaPlayerState.ERROR);

        // With no listener this returns false, and Android's MediaPlayer then calls its completion
        // listener, so CompletionForwarder replaces ERROR with PLAYBACK_COMPLETED.
        return this.wrapper.errorListener != null
                ? this.wrapper.errorListener.onError(mp, what, extra) : false;
    }
}
