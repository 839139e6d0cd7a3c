/*
 * Toggles the current-time view using the activity's shared timeHidden flag. Example: with the
 * flag false, a run hides the view and sets the flag true; the next run shows the view and sets it
 * false.
 */
package com.torvavel.templeprayers;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. It does not repost itself.
 */
final class Audio58350_BlinkRunnable implements Runnable {

	final Audio58350 activity;

	Audio58350_BlinkRunnable( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public void run() {

		// A null view leaves the flag unchanged, so the phase holds until the view exists.
		if ( activity.currentTimeView != null ) {
			// Applies the current flag and then inverts it, so successive runs alternate.
			if ( activity.timeHidden ) {
				activity.currentTimeView.setVisibility( View.VISIBLE );
			} else {
				activity.currentTimeView.setVisibility( View.INVISIBLE );
			}
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
