package com.torvavel.templeprayers;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset. The horizontal offset is always 0.
 */
final class ScrollToBottomTask implements Runnable {
	
	final Audio58354 activity;
	final ScrollView scrollView;

	ScrollToBottomTask(Audio58354 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
