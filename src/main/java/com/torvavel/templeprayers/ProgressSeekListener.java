/*
 * Handles user drags on the seek bar: it seeks the service and updates the time label, ignoring
 * progress set by code.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio58348 activity;

	ProgressSeekListener( Audio58348 activity ) {

		this.activity = activity;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

		if ( fromUser ) {
			if ( activity.audioService != null ) {
				// Seeking happens only for the playing playlist, but the label updates whenever a
				// service is bound.
				if ( activity.isPlayingPlaylist() ) {
					activity.audioService.seekTo( progress );
				}
				activity.setCurrentTime( TimeFormatter.format( progress ) );
			}
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) {

	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) {

	}
}
