/*
 * Binder callbacks that hand the audio cache service to the activity once it is bound and drop it
 * when the connection is lost; on connect, the service is asked to load its cache file.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio58350 activity;

	CacheServiceConnection(Audio58350 playeractivity) {
        activity = playeractivity;
    }

	@Override
	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        // The load is requested only after the service field and the bound flag are set, so code
        // running afterwards sees a bound service.
        activity.audioCacheService.requestLoad("Audio58346_cache.dat");
    }

	@Override
	public final void onServiceDisconnected(ComponentName classname) {
        activity.cacheServiceBound = false;
        // The service is dropped once it is gone.
        activity.audioCacheService = null;
    }

}
