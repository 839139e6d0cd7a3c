/*
 * Receiver declared for the audio cache service. It holds a package-visible Audio58356 field, and
 * its onReceive returns without reading the intent.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58356_AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Nothing in this class assigns the activity.
	 */
	Audio58356 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
