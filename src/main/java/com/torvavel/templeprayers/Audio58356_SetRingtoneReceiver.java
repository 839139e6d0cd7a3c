/*
 * Receiver for ringtone-setting broadcasts on the Audio58356 activity; it keeps an activity
 * reference but acts on no broadcast.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity registers this receiver in onStart and unregisters it in onStop.
 */
public class Audio58356_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio58356 activity;
	
	public Audio58356_SetRingtoneReceiver(Audio58356 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither a set ringtone nor an error needs handling here
	}
}
