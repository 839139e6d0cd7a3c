package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Stops a pending track-info load when its dialog is cancelled.
 */
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	
	final Audio58346 activity;
	
	CancelTrackInfoListener(Audio58346 activity) {
		this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
        // Nothing happens when no task is pending.
        if(activity.trackInfoTask != null) {
        	// Passing true allows the running worker thread to be interrupted.
        	activity.trackInfoTask.cancel(true);
        	activity.hidePlayerControls();
        	activity.clearTrackInfoTask();
            activity.removeDialog(3);
        }
	}
}
