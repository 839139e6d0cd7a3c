/*
 * Receiver for the ringtone service's outcome broadcasts on the Audio58358 activity; it reads the
 * action but acts on neither RINGTONE_SET nor ERROR.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the RINGTONE_SET and ERROR actions in onStart and unregistered in onStop.
 */
public class Audio58358_SetRingtoneReceiver
extends BroadcastReceiver {
	final Audio58358 activity;

	public Audio58358_SetRingtoneReceiver(Audio58358 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// the outcome of either broadcast is currently ignored
		if (!"com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action);
		}
	}
}
