package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the track-info dialog is cancelled.
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {
	
	final Audio58346 activity;
	
	CancelDialogListener(Audio58346 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}
}
