/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the elapsed-time
 * label. Changes made by code rather than by the user are ignored.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio58356 activity;

    SeekBarProgressListener(Audio58356 audio58356) {
        this.activity = audio58356;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check stops progress updates set by code from seeking back into the track.
        if (fromUser && this.activity.audioService != null) {
            // The service seeks only when the playlist on screen is the one playing. Otherwise
            // only the label moves.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
