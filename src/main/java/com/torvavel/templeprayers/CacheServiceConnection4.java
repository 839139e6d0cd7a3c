package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
	final Audio58351 activity;
	
	CacheServiceConnection4(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.isCacheServiceBound = true;
		
		// Cache state loads from a file named for this activity, keeping its cache separate.
		activity.audioCacheService.requestLoad("Audio58351_cache.dat");
		
		Audio58351.getInstance();
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		activity.isCacheServiceBound = false;
		// The sync task reads the cache service, so it is stopped on disconnect.
		activity.stopSyncTask();
		
		Audio58351.getInstance();
	}
}
