/*
 * Connects Audio58348 to the cache service. On connect it stores the binder's service, marks it
 * bound and requests a load of this activity's file; on disconnect it clears the flag and the
 * reference.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this activity's own cache file.
 */
final class Audio58348_CacheServiceConnection implements ServiceConnection {

    final Audio58348 activity;

	Audio58348_CacheServiceConnection(Audio58348 playeractivity) {
        activity = playeractivity;
    }

	@Override
	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other binder
        // throws ClassCastException here.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // The bound flag is set before requestLoad, so it is already true when the load is
        // requested.
        activity.audioCacheBound = true;
        // This file name differs from the one used with Audio58346, so the two keep separate cache
        // files.
        activity.audioCacheService.requestLoad("Audio58348_cache.dat");
    }

	@Override
	public final void onServiceDisconnected(ComponentName classname) {
        activity.audioCacheBound = false;
        // The cache service is dropped once it is gone.
        activity.audioCacheService = null;
    }

}
