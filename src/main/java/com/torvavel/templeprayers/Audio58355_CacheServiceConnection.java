/*
 * Connects Audio58355 to AudioCacheService. On connect it stores the service taken from the
 * binder, sets cacheServiceBound and asks the service to load the activity's cache file. On
 * disconnect it clears both.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58355_CacheServiceConnection implements ServiceConnection {

    final Audio58355 activity;

    Audio58355_CacheServiceConnection(Audio58355 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder, or a service that is not an AudioCacheService,
        // throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // cacheServiceBound is true only between connect and disconnect of the cache service.
        this.activity.cacheServiceBound = true;
        // Loads this activity's own cache file, which is separate from Audio58354's.
        this.activity.cacheService.requestLoad("Audio58355_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the cache service clears the bound flag and the cache state.
        this.activity.cacheServiceBound = false;
        this.activity.cacheService = null;
    }
}
