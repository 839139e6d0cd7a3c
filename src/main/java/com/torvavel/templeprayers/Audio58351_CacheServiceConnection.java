/*
 * Binds Audio58351 to the AudioCacheService. On connect it stores the service, marks it bound and
 * requests this activity's cache file. On disconnect it clears both.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58351_CacheServiceConnection implements ServiceConnection
{
	final Audio58351 activity;
	
	Audio58351_CacheServiceConnection(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder makes
		// these casts throw ClassCastException.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		
		// Cache state loads from a file named for this activity, keeping its cache separate.
		activity.audioCacheService.requestLoad("Audio58351_cache.dat");
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		activity.cacheServiceBound = false;
		// The sync task reads the cache service, so the page lets go of it on disconnect.
		activity.audioCacheService = null;
	}
}
