/*
 * Listens for the prepared event on a MediaPlayer. It moves the owning MediaPlayerWrapper to
 * PREPARED before calling the wrapper's preparedListener, if set, so that listener already sees
 * the new state.
 */
package com.torvavel.templeprayers;

import android.media.MediaPlayer;

final class PreparedForwarder
        implements MediaPlayer.OnPreparedListener {


    final MediaPlayerWrapper wrapper;

    PreparedForwarder(
            final MediaPlayerWrapper parent) {

        super();

        this.wrapper = parent;
    }

    @Override
    public void onPrepared(
            final MediaPlayer mp) {

        this.wrapper.setState(MediaPlayerState.PREPARED);

        /* Forward this call to the wrapper's prepared listener. */
        if (this.wrapper.preparedListener != null) {
            this.wrapper.preparedListener.onPrepared(mp);
        }
    }
}
