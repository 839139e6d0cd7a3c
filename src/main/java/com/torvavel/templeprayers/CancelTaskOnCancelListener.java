/*
 * When the dialog is cancelled, cancels the pending track-info task with interruption, clears it
 * and its pending item, and removes dialog 3; nothing happens if no task is pending.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
	final Audio58351 activity;
	
	
	CancelTaskOnCancelListener(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
