/*
 * Scrolls the given view to the activity's trackInfoScrollY when run. The field is read at run
 * time, so a value saved after posting still applies.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class Audio58348_ScrollRestoreRunnable implements Runnable {

	final Audio58348 activity;
	final ScrollView scrollView;

	Audio58348_ScrollRestoreRunnable( Audio58348 activity, ScrollView scrollView ) {

		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {

		// X stays 0; only the saved vertical offset is restored.
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
}
