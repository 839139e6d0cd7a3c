package com.torvavel.templeprayers;

import android.content.DialogInterface;

/**
 * Clicking a dialog button clears the same flag as cancelling.
 */
final class ClearFlagButtonListener implements DialogInterface.OnClickListener {

	final Audio58349 activity;

	ClearFlagButtonListener( Audio58349 activity ) {

		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {

		activity.showingTrackInfo = false;
	}
}
