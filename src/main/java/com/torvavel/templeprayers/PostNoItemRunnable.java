/*
 * Removes dialog 3 and shows a long toast on Audio58355 saying the track info could not be
 * fetched, with nothing else changed.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

final class PostNoItemRunnable implements Runnable {

	final Audio58355 audio;


	PostNoItemRunnable(Audio58355 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
