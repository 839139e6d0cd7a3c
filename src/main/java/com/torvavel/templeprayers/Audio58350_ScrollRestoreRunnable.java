/*
 * Restores a ScrollView to the vertical offset in the activity's trackInfoScrollY, reading the
 * field when run rather than when the runnable is built.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class Audio58350_ScrollRestoreRunnable implements Runnable {

	final Audio58350 activity;
	final ScrollView scrollView;

	Audio58350_ScrollRestoreRunnable( Audio58350 activity, ScrollView scrollView ) {

		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {

		// X stays 0; only the saved vertical offset is restored.
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
}
