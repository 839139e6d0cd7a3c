/*
 * Receives audio cache broadcasts with an empty handler, so a delivered intent changes nothing in
 * the activity.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts.
 */
public class Audio58354_AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Host activity; this class has no constructor that sets it.
	 */
	Audio58354 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
