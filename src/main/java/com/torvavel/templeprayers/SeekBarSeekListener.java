/*
 * Handles seek bar changes made by the user: it seeks the audio service and rewrites the
 * elapsed-time label with the formatted position.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

final class SeekBarSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio58358 activity;

    SeekBarSeekListener(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false and causes neither a seek nor a label
        // change.
        if (fromUser && this.activity.audioService != null) {
            // Seeking happens only when the current playlist is the one the service is playing,
            // but the label follows the bar either way.
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
