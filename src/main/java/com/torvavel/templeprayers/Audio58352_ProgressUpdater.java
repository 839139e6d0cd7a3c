/*
 * Runnable that copies the audio service's position into the activity's seek bar and current-time
 * label, and does nothing when the service or the seek bar is absent.
 */
package com.torvavel.templeprayers;

final class Audio58352_ProgressUpdater implements Runnable
{
	final Audio58352 activity;
	
	
	Audio58352_ProgressUpdater(final Audio58352 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				// The same value feeds both the seek bar progress and the formatted label, so the
				// two always agree.
				int current = activity.audioService.getPosition();
				
				// -1 means no position is available; the label then shows "0:00".
				if (current != -1)
				{
					// Track is playing
					
					activity.seekBar.setProgress(current);
					activity.setCurrentTimeText(TimeFormatter.format(current));
				}
				
				else
				{
					// Track isn't playing, or isn't fully loaded.
					
					activity.seekBar.setProgress(current);
					activity.setCurrentTimeText("0:00");
				}
				
				// Reposts itself every second only while playing. The loop ends once playback
				// stops.
				if (activity.audioService.isPlaying())
				{
					// View.postDelayed runs the next update on the seek bar's UI thread after 1000
					// ms.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			}
		}
	}
}
