/*
 * On cancel it resets showingTrackInfo; TrackInfoOkListener clears the same flag for a button
 * press, so both ways out leave one state.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the track-info dialog is cancelled.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio58352 activity;
	
	TrackInfoCancelListener(Audio58352 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}
}
