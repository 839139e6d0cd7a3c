/*
 * Links a SeekBar to the activity's audioService. The raw progress value goes to both seekTo and
 * TimeFormatter, so the bar's range must use the same time unit as the service's positions.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the bar, and shows the dragged time.
 */
final class Audio58350_SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio58350 activity;

	Audio58350_SeekBarListener( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

		// Only user drags act here; progress set by code is ignored.
		if ( fromUser && ( activity.audioService != null ) ) {
			// Seeks only while this list's playlist is playing; the time text follows the thumb.
			if ( activity.isPlayingPlaylist() ) {
				activity.audioService.seekTo( progress );
			}
			// Unlike the seek, the label updates whichever playlist is playing, so the thumb and
			// its time always agree.
			activity.setCurrentTimeText( TimeFormatter.format( progress ) );
		}
	}

	/**
	 * Touch start and stop need no handling because each progress change already seeks on its own.
	 */
	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) {
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) {
	}
}
