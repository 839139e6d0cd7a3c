/*
 * Toggles the Audio58351 current-time view between visible and invisible on each run, using the
 * activity's timeHidden flag as the shared phase.
 */
package com.torvavel.templeprayers;

import android.view.View;

final class Audio58351_BlinkRunnable implements Runnable
{
	final Audio58351 activity;
	
	
	Audio58351_BlinkRunnable(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// With no time view nothing happens and timeHidden is not flipped.
		if (activity.currentTimeView != null)
		{
			if (activity.timeHidden)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
		
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
		
			// The flag flips each run, so repeated runs alternate the time view's visibility.
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
