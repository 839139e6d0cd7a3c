/*
 * Clears the track-info flag on Audio58355 when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class OkListener implements DialogInterface.OnClickListener {

	final Audio58355 audio;


	OkListener(Audio58355 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
