/*
 * Reacts only to changes made by the user while audioService is set: the service seeks only when a
 * playlist is playing, but the time label always follows the thumb.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

	final Audio58355 audio;


	SeekChangeListener(Audio58355 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(TimeFormatter.format(progress));
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
