/*
 * Holds an Audio58355 and one ScrollView so the activity's infoScrollY can be applied later, using
 * the value current at run time.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class Audio58355_ScrollRestoreRunnable implements Runnable {

	final Audio58355 audio;
	final ScrollView scrollView;


	Audio58355_ScrollRestoreRunnable(Audio58355 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	/**
	 * Restores the saved vertical offset infoScrollY. The horizontal offset is always 0.
	 */
	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.infoScrollY);
	}
}
