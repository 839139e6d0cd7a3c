package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {

	final Audio58348 activity;
	final ScrollView scrollView;

	ScrollToTopRunnable( Audio58348 activity, ScrollView scrollView ) {

		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {

		// X stays 0; only the saved vertical offset is restored.
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
}
