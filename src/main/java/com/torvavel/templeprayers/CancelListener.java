/*
 * Clears the track-info flag on Audio58355 whenever the dialog it is attached to is cancelled.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	final Audio58355 audio;


	CancelListener(Audio58355 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
