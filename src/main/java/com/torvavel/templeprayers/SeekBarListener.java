/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time label in
 * step. Starting and stopping touch tracking do nothing.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio58354 activity;

    SeekBarListener(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so the updater's own setProgress
        // calls never trigger a seek.
        if (fromUser) {
            if (this.activity.audioService != null) {
                // Seeks only while a playlist is playing, but the label follows the thumb either
                // way.
                if (this.activity.isPlayingPlaylist()) {
                    this.activity.audioService.seekTo(progress);
                }

                this.activity.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
