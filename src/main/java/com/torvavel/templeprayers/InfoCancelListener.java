/*
 * Works with InfoOkListener so that cancelling and pressing a button leave the same state; nothing
 * else on the activity is changed.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag, so it is not shown again.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio58350 activity;

	InfoCancelListener( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {

		activity.showingTrackInfo = false;
	}
}
