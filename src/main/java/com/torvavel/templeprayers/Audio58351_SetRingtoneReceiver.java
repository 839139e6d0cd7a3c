/*
 * Receives the two SetRingtoneService result actions for Audio58351. Both branches are empty, so
 * receiving either one changes nothing on the activity.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Activity broadcast listener for results from the ringtone service.
 */
public class Audio58351_SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The activity to use when in a context.
     */
    final Audio58351 activity;
    
    /**
     * Creates a new Activity context for the listener.
     * 
     * @param activity The parent activity to use as context.
     */
    public Audio58351_SetRingtoneReceiver(Audio58351 activity)
    {
        // Only the activity reference is kept; the receiver holds no other state.
        super();
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // equals is called on the constants, so a null action matches neither and the method
        // returns quietly.
        String action = intent.getAction();
        // Both results are accepted with no action; the receiver is still unregistered in onStop.
        if ("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
