/*
 * Connects Audio58350 to the cache service. On connect it takes the service from the binder, sets
 * cacheServiceBound and requests the Audio58349 cache file; on disconnect it clears both.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58350_Audio58349CacheConnection implements ServiceConnection {

	final Audio58350 activity;

	Audio58350_Audio58349CacheConnection( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public final void onServiceConnected( ComponentName componentName, IBinder binder ) {

		// The wildcard cast accepts any ServiceBinder, but getService must return an
		// AudioCacheService or this line throws.
		activity.audioCacheService = (AudioCacheService) ( (ServiceBinder<?>) binder ).getService();
		activity.cacheServiceBound = true;

		// Each activity loads its own cache file by name.
		activity.audioCacheService.requestLoad( "Audio58349_cache.dat" );
	}

	@Override
	public final void onServiceDisconnected( ComponentName componentName ) {

		activity.cacheServiceBound = false;
		// Losing the cache service also clears the activity's cache state.
		activity.audioCacheService = null;
	}
}
