/*
 * Callback taking the URI key and the new status of a changed cache item.
 */
package com.torvavel.templeprayers;

/**
 * Told by a cache store when an item's status is set.
 */
public interface CacheListener
{
	void onStatusChanged(String fromURI, CacheState status);
}
