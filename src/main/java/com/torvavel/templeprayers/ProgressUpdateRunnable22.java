package com.torvavel.templeprayers;

final class ProgressUpdateRunnable22 implements Runnable
{
	final Audio58352 activity;
	
	
	ProgressUpdateRunnable22(final Audio58352 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		boolean shouldSetState = false;
		
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int current = activity.audioService.getCurrentPosition();
				
				// -1 means no position is available; the label then shows "0:00".
				if (current != -1)
				{
					// Track is playing
					
					activity.seekBar.setProgress(current);
					activity.updateTimeDisplay(Audio58352.formatTime(current));
				}
				
				else
				{
					// Track isn't playing, or isn't fully loaded.
					
					activity.seekBar.setProgress(current);
					activity.updateTimeDisplay("0:00");
				}
				
				// Reposts itself every second only while playing. The loop ends once playback
				// stops.
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			}
			
			else
			{
				// Without a seek bar, the track display is updated instead.
				shouldSetState = true;
			}
		}
		
		if (shouldSetState)
		{
			Audio58352.updateTrackDisplay();
		}
	}
}
