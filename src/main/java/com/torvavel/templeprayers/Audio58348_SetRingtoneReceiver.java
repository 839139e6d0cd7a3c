/*
 * Compares the action with the two SetRingtoneService result actions. Both branches are empty, so
 * every broadcast, matched or not, leaves the activity untouched.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results while the activity is started. Both the success and the
 * error broadcast are accepted without any change to the screen.
 */
public class Audio58348_SetRingtoneReceiver extends BroadcastReceiver {
    final Audio58348 activity;

    public Audio58348_SetRingtoneReceiver(Audio58348 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action matches neither test and is dropped the same way.
        if ("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Doesn't appear to be any need to handle this
        } else if ("com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action)) {
            // Doesn't appear to be any need to handle this
        }
    }
}
