package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Cancel listener for Audio58350's progress dialog 3: it stops the running info lookup and leaves
 * the activity with no task and no pending item.
 */
final class InfoProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio58350 activity;

	InfoProgressCancelListener( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {

		// Does nothing when no task exists; otherwise it stops the task and clears its state.
		if ( activity.infoTask != null ) {
			// Passing true allows a running task to be interrupted.
			activity.infoTask.cancel( true );
			activity.pendingTrackItem = null;
			activity.infoTask = null;
			// removeDialog drops the managed instance, so the next showDialog(3) builds a fresh
			// one.
			activity.removeDialog( 3 );
		}
	}
}
