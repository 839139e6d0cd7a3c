/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.torvavel.templeprayers;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable
{
	final Audio58351 activity;
	
	
	ToastErrorRunnable(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
