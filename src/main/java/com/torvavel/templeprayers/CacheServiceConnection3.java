package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

	final Audio58349 activity;

	CacheServiceConnection3( Audio58349 activity ) {

		this.activity = activity;
	}

	@Override
	public final void onServiceConnected( ComponentName componentName, IBinder binder ) {

		activity.audioCacheService = (AudioCacheService) ( (ServiceBinder<?>) binder ).getService();
		activity.audioCacheBound = true;

		// Each activity loads its own cache file by name.
		activity.audioCacheService.requestLoad( "Audio58349_cache.dat" );

		Audio58349.loadPlaybackOptions();
	}

	@Override
	public final void onServiceDisconnected( ComponentName componentName ) {

		activity.audioCacheBound = false;
		// Losing the cache service also clears the activity's cache state.
		Audio58349.clearCacheState( activity );
		
		Audio58349.loadPlaybackOptions();
	}
}
