/*
 * Removes dialog 3 and shows a long toast on Audio58356 saying the track info could not be
 * fetched.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {

	final Audio58356 audio;


	NoItemRunnable(Audio58356 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
