/*
 * Toggles the Audio58352 current-time view between visible and invisible on each run, using the
 * activity's timeHidden flag as the shared phase.
 */
package com.torvavel.templeprayers;

import android.view.View;

final class Audio58352_BlinkRunnable implements Runnable
{
	final Audio58352 activity;
	
	
	Audio58352_BlinkRunnable(final Audio58352 activity)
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
		
			// Flipping the flag each run makes repeated runs alternate the time view's visibility.
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
