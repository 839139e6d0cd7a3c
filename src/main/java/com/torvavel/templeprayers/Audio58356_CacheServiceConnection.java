/*
 * Holds the Audio58356 activity's binding to the audio cache service, storing the service instance
 * in the activity's fields for the rest of the activity to use.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58356_CacheServiceConnection implements ServiceConnection {

	final Audio58356 audio;


	Audio58356_CacheServiceConnection(Audio58356 audio) {
		this.audio = audio;
	}

	/**
	 * Marks the cache service bound and asks it to load its saved file. Disconnect
	 * clears the flag and the cache state.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects a ServiceBinder from a service in this process that wraps an
		// AudioCacheService; any other binder throws ClassCastException.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.cacheServiceBound = true;
		audio.audioCacheService.requestLoad("Audio58356_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		audio.audioCacheService = null;
	}
}
