/*
 * Reaches the service through the loader receiver's service field, so status changes of a cache
 * loaded from a file produce the same broadcasts as those of the service's own cache.
 */
package com.torvavel.templeprayers;

/**
 * Broadcasts each status change of a cache that was loaded from a file.
 */
public class CacheLoadListener implements CacheListener
{
	final AudioCacheLoaderReceiver receiver;

	public CacheLoadListener(AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromURI, CacheState status)
	{
		this.receiver.service.broadcastStatusChange(fromURI, status);
	}
}
