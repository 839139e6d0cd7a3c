/*
 * BroadcastReceiver held by an Audio58355 that checks incoming actions against the ringtone
 * service's RINGTONE_SET and ERROR strings.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ring tone service's set and error broadcasts.
 */
public class Audio58355_SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio58355 activity;

	public Audio58355_SetRingtoneReceiver(Audio58355 activity)
	{
		super();
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action fails both equals calls without throwing, because equals is called on the
		// literals.
		String action = intent.getAction();

		// Compares the action against RINGTONE_SET and then ERROR.
		if (!"com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action))
			"com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action);
	}
}
