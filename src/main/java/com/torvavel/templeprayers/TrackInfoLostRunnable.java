/*
 * Removes dialog 3 first, then shows a long toast with the unable_to_get_track_info string; run()
 * does nothing else and keeps no state.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class TrackInfoLostRunnable implements Runnable {
	
	final Audio58352 activity;
	
	TrackInfoLostRunnable(Audio58352 activity) {
    	this.activity = activity;
    }

	@Override
	public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
