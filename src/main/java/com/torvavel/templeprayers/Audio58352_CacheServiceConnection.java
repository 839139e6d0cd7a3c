/*
 * Binds Audio58352 to the AudioCacheService. On connect it stores the service, marks it bound and
 * requests this activity's cache file. On disconnect it clears both.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58352_CacheServiceConnection implements ServiceConnection
{
	final Audio58352 activity;
	
	
	Audio58352_CacheServiceConnection(final Audio58352 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder makes
		// these casts throw ClassCastException.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		
		// Cache state loads from a file named for this activity, separate from other activities.
		activity.cacheService.requestLoad("Audio58352_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		activity.cacheServiceBound = false;
		// The cache service is dropped on disconnect; cacheServiceBound is cleared first.
		activity.cacheService = null;
	}
}
