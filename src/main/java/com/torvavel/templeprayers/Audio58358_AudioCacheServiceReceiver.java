/*
 * Has no constructor, so its activity field starts null unless code in the package assigns it.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but changes nothing when a broadcast arrives.
 */
public class Audio58358_AudioCacheServiceReceiver
extends BroadcastReceiver {
	Audio58358 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
