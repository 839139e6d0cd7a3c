package com.torvavel.templeprayers;

/**
 * Each run flips the current-time view between VISIBLE (0) and INVISIBLE (4). The flag timeHidden
 * holds the phase.
 */
final class ProgressIndicatorBlinker implements Runnable {
	
	final Audio58348 activity;
	
	ProgressIndicatorBlinker(Audio58348 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTime != null) {				
			if(activity.timeHidden) {
				activity.currentTime.setVisibility(0);
			}
			else {
				// INVISIBLE keeps the view's layout space, so the surrounding layout does not
				// shift while blinking.
				activity.currentTime.setVisibility(4);
			}
			
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
