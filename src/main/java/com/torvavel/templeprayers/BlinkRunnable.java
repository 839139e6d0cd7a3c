package com.torvavel.templeprayers;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. It does not repost itself.
 */
final class BlinkRunnable implements Runnable {

	final Audio58349 activity;

	BlinkRunnable( Audio58349 activity ) {

		this.activity = activity;
	}

	@Override
	public void run() {

		if ( activity.currentTimeView != null ) {
			// Applies the current flag and then inverts it, so successive runs alternate.
			if ( activity.blinkVisible ) {
				activity.currentTimeView.setVisibility( View.VISIBLE );
			} else {
				activity.currentTimeView.setVisibility( View.INVISIBLE );
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
