/*
 * Unlike the other info runnables, it leaves infoTask and showingTrackInfo unchanged and opens no
 * dialog.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast when track info cannot be obtained.
 */
final class InfoNoItemRunnable implements Runnable {

	final Audio58350 activity;

	InfoNoItemRunnable( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog( 3 );
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
