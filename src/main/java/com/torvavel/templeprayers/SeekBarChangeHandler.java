/*
 * Listens to the activity's seek bar. A user drag passes the bar's progress straight to the
 * service's seekTo and to TimeFormatter for the time label.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

/**
 * Seeks playback and updates the time text when the user drags the bar.
 */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    
	final Audio58352 activity;
	
	SeekBarChangeHandler(Audio58352 playeractivity) {
        activity = playeractivity;
    }

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags act here. Programmatic setProgress calls, such as those from
        // Audio58352_ProgressUpdater, do not seek back.
        if (fromUser && activity.audioService != null) {
            // The time text follows the drag even when no playlist is playing, but the seek only
            // happens while one is.
            if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) { }
}
