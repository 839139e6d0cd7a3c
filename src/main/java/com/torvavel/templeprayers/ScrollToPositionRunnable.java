/*
 * Moves the track-info scroll view to trackInfoScrollY, read when run executes rather than at
 * construction.
 */
package com.torvavel.templeprayers;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
	final ScrollView scrollView;
	final Audio58351 activity;
	
	
	ScrollToPositionRunnable(final Audio58351 activity, final ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
