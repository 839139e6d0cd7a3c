package com.torvavel.templeprayers;

/**
 * Moves the seek bar and time text to the service's position, then reschedules itself every 1000
 * ms while playing.
 */
final class SeekBarUpdater implements Runnable {
	
	final Audio58346 activity;
	
	SeekBarUpdater(Audio58346 aThis) {
		this.activity = aThis;
	}
	
	@Override
	public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.updateCurrentTimeDisplay(Audio58346.durationAsString(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.updateCurrentTimeDisplay("0:00");
                }
                // When not playing, the chain stops here and has to be posted again from elsewhere
                // to resume.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
