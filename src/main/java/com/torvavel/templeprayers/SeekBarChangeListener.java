/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the elapsed-time
 * label.
 */
package com.torvavel.templeprayers;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio58351 activity;
	
	
	SeekBarChangeListener(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Progress changes not made by the user, and drags while the service is unset, are
		// ignored.
		if (fromUser && activity.audioService != null)
		{
			if (activity.isPlayingPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			// The label updates even when no seek happens, since isPlayingPlaylist gates only the
			// seek.
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
		// NO-OP
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// NO-OP
	}
}
