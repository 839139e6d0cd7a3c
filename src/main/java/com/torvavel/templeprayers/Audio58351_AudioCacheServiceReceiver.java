package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast listener for audio cache messages; none of them need handling here.
 */
public class Audio58351_AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity to use when in a context.
     */
    Audio58351 activity;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
