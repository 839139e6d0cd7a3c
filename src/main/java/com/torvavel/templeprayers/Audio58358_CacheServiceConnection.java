/*
 * Holds the Audio58358 activity's binding to the audio cache service. Once connected, it keeps the
 * service instance, marks it bound and asks for the activity's cache file to load. A disconnect
 * reverses the first two steps.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58358_CacheServiceConnection implements ServiceConnection {
    final Audio58358 activity;

    Audio58358_CacheServiceConnection(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName cn, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        // Loads cache state stored under a file name tied to this activity class.
        this.activity.audioCacheService.requestLoad("Audio58358_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName cn) {
        this.activity.cacheServiceBound = false;
        // Clears the bound flag first, then the activity's cache service.
        this.activity.audioCacheService = null;
    }
}
