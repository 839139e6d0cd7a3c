/*
 * Relays status changes from the service's own cache store to the service, which turns each one
 * into a status broadcast; it holds nothing but the service reference.
 */
package com.torvavel.templeprayers;

/**
 * Broadcasts each status change of the service's own cache.
 */
public class CacheChangeListener implements CacheListener
{
	final AudioCacheService service;

	public CacheChangeListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromURI, CacheState status)
	{
		this.service.broadcastStatusChange(fromURI, status);
	}
}
