/*
 * Receives cache broadcasts with an empty onReceive; nothing here assigns the activity field, so
 * it stays null.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps its activity in a field; onReceive takes no action.
 */
public class Audio58350_AudioCacheServiceReceiver extends BroadcastReceiver {
		
	Audio58350 activity;
		
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
