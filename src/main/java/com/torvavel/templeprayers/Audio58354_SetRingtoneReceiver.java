/*
 * BroadcastReceiver tied to an Audio58354 activity that checks each incoming action against the
 * ringtone service's RINGTONE_SET and ERROR action strings.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for ringtone-setter broadcasts.
 */
public class Audio58354_SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio58354 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param theActivity
	 * 	The host activity.
	 */
	public Audio58354_SetRingtoneReceiver(Audio58354 theActivity) {
		super();
		activity = theActivity;
	}

	/**
	 * Matches the RINGTONE_SET and ERROR actions registered in onStart; any other action leaves
	 * matched false.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction can return null, but each equals is called on the string literal, so a null
		// action fails both checks without throwing.
		String action = intent.getAction();
		boolean matched = false;
		
		if ("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action)) {
			matched = true;
		}
		else if ("com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action)) {
			matched = true;
		}
	}
}
