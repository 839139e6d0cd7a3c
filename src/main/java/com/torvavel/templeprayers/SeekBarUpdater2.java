/*
 * Posted runnable that moves the seek bar and the time label to the service's playback position,
 * then reposts itself every second while playback continues.
 */
package com.torvavel.templeprayers;

final class SeekBarUpdater2 implements Runnable {
	
	final Audio58348 activity;
	
	SeekBarUpdater2(Audio58348 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
        if (activity.audioService != null) {
            if (activity.seekbar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00.
                if (i != -1) {
                    activity.seekbar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    activity.seekbar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekbar.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
