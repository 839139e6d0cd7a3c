/*
 * Any button click on its dialog, whichever button, clears the activity's showingTrackInfo flag.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {

	final Audio58348 activity;

	ClearFlagClickListener( Audio58348 activity ) {

		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {

		activity.showingTrackInfo = false;
	}
}
