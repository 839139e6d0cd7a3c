package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag, so it is not shown again.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

	final Audio58349 activity;

	LoadingCancelListener( Audio58349 activity ) {

		this.activity = activity;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {

		activity.showingTrackInfo = false;
	}
}
