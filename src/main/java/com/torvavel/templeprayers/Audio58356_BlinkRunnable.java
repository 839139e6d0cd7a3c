/*
 * Runnable that flips the activity's current-time view each time it runs, using the shared
 * timeHidden flag to remember which visibility it set last.
 */
package com.torvavel.templeprayers;

final class Audio58356_BlinkRunnable implements Runnable {

	final Audio58356 audio;


	Audio58356_BlinkRunnable(Audio58356 audio) {
		this.audio = audio;
	}

	/**
	 * Each run flips the current time view between visible and invisible, so repeated runs make it
	 * blink. Does nothing without the view.
	 */
	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.timeHidden) {
				// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's space, so the
				// layout does not shift while blinking.
				audio.timeCurrentView.setVisibility(0);
			} else {
				audio.timeCurrentView.setVisibility(4);
			}

			boolean visible;
			if (!audio.timeHidden) {
				visible = true;
			} else {
				visible = false;
			}

			audio.timeHidden = visible;
		}

	}
}
