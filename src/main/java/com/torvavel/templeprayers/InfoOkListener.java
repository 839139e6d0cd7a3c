/*
 * The which argument is ignored, so every button acts the same way and only showingTrackInfo is
 * cleared.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Clicking a dialog button clears the same flag as cancelling.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

	final Audio58350 activity;

	InfoOkListener( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {

		activity.showingTrackInfo = false;
	}
}
