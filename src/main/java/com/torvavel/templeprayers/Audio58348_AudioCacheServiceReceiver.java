/*
 * Receives cache-service broadcasts and discards them. Nothing here assigns the package-visible
 * activity field, so it stays null unless code outside this class sets it.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast; no code here sets the activity field.
 */
public class Audio58348_AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio58348 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache changes are not handled here.
    }
}
