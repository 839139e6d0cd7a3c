/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY, reading that
 * field when run, not when constructed, so the latest saved offset is applied.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset. The horizontal offset is always 0.
 */
final class Audio58354_ScrollRestoreRunnable implements Runnable {
	
	final Audio58354 activity;
	final ScrollView scrollView;

	Audio58354_ScrollRestoreRunnable(Audio58354 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
