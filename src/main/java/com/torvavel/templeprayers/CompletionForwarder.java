/*
 * Listens for end of playback on a MediaPlayer. It moves the owning MediaPlayerWrapper to
 * PLAYBACK_COMPLETED and then passes the event to the wrapper's completionListener, if one is set.
 * The state changes first, so that listener already sees the new state.
 */
package com.torvavel.templeprayers;

import android.media.MediaPlayer;

final class CompletionForwarder
        implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper wrapper;

    CompletionForwarder(
            final MediaPlayerWrapper parent) {

        super();

        this.wrapper = parent;
    }

    @Override
    public void onCompletion(
            final MediaPlayer mp) {

        this.wrapper.setState(MediaPlayerState.PLAYBACK_COMPLETED);

        /* Forward this call to the wrapper's completion listener. */
        if (this.wrapper.completionListener != null) {
            this.wrapper.completionListener.onCompletion(mp);
        }
    }
}
