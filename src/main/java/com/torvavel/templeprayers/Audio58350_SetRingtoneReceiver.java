/*
 * Broadcast receiver tied to one Audio58350 that matches the two SetRingtoneService result actions
 * by exact string comparison.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Both the success and error actions are accepted and take no
 * action.
 */
public class Audio58350_SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio58350 activity;

	public Audio58350_SetRingtoneReceiver(Audio58350 activity) {
		super();
		this.activity = activity;
	}
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The constant-first equals calls return false for a null action, so a null action falls
		// through both branches.
		String action = intent.getAction();
		if ("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
