/*
 * NONE is a fresh CacheItem's state; the last four values mark playback.
 */
package com.torvavel.templeprayers;

/**
 * The state of a cache item: its download and, for the pages, its playback.
 */
public enum CacheState
{
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
