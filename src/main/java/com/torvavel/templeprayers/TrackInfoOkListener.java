/*
 * Ignores which button was pressed: any index clears showingTrackInfo, the same flag
 * TrackInfoCancelListener clears, so both exits leave one state.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Clears the showing flag when a dialog button is pressed, as the cancel path does.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	
	final Audio58352 activity;
	
	TrackInfoOkListener(Audio58352 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}
}
