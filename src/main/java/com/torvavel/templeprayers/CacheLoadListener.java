package com.torvavel.templeprayers;

/**
 * Broadcasts each status change of a cache that was loaded from a file.
 */
public class CacheLoadListener implements CacheListener
{
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	public CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromURI, CacheState status)
	{
		this.receiver.service.broadcastStatusChange(fromURI, status);
	}
}
