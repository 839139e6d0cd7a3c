/*
 * Cancels trackInfoLoader when its dialog is cancelled, then clears the pending track and the
 * loader and removes dialog 3. Because the loader field ends up null, a second cancel does
 * nothing.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Stops a pending track-info load when its dialog is cancelled.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio58352 activity;
	
	TrackInfoProgressCancelListener(Audio58352 activity) {
		this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
        // Nothing happens when no task is pending.
        if(activity.trackInfoLoader != null) {
        	// Passing true allows the running worker thread to be interrupted.
        	activity.trackInfoLoader.cancel(true);
        	// Both references are dropped, so nothing keeps pointing at the abandoned track or
        	// task.
        	activity.pendingTrack = null;
        	activity.trackInfoLoader = null;
            activity.removeDialog(3);
        }
	}
}
