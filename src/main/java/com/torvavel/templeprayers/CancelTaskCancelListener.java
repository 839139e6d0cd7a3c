/*
 * When the dialog it listens to is cancelled, interrupts the running track-info task, clears the
 * pending item and task, and removes dialog 3; nothing happens when no task exists.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio58348 activity;

	CancelTaskCancelListener( Audio58348 activity ) {

		this.activity = activity;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {

		if ( activity.trackInfoTask != null ) {
			activity.trackInfoTask.cancel( true );
			activity.pendingTrackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog( 3 );
		}
	}
}
