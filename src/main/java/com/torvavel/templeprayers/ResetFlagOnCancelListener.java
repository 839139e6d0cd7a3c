/*
 * Clears showingTrackInfo when its dialog is cancelled, for example by the back key, not by a
 * button.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

	final Audio58348 activity;

	ResetFlagOnCancelListener( Audio58348 activity ) {

		this.activity = activity;
	}

	@Override
	public void onCancel( DialogInterface dialog ) {

		activity.showingTrackInfo = false;
	}
}
