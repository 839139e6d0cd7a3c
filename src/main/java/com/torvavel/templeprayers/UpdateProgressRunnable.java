/*
 * Refreshes the seek bar and the current-time label from audioService's position on each run.
 * While playing it keeps itself going by posting activity.progressRunnable on the seek bar every
 * 1000 ms. If the service or the seek bar is not yet set, it does nothing.
 */
package com.torvavel.templeprayers;

final class UpdateProgressRunnable implements Runnable
{
	final Audio58351 activity;
	
	
	UpdateProgressRunnable(final Audio58351 activity)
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
				int current = activity.audioService.getPosition();
				
				// -1 means no position is available; the time label then shows "0:00".
				if (current != -1)
				{
					// Track is playing
					
					activity.seekBar.setProgress(current);
					// For example, a position of 65000 ms shows as 1:05.
					activity.setCurrentTime(TimeFormatter.format(current));
				}
				
				else
				{
					// Track isn't playing, or isn't fully loaded.
					
					activity.seekBar.setProgress(current);
					activity.setCurrentTime("0:00");
				}
				
				// Reschedules itself every second only while playing. Once playback stops, the
				// loop ends until posted again.
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			}
		}
	}
}
