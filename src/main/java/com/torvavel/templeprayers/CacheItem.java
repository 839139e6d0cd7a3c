/*
 * Plain mutable record for one cache entry; its package-visible fields are written directly by
 * code in the package rather than through setters, and a new item has zero progress.
 */
package com.torvavel.templeprayers;

/**
 * One entry of the audio cache: where its file is, whether it has been downloaded, the saved
 * progress and its state.
 */
public class CacheItem
{
	String filePath = "";
	boolean downloaded;
	int progress;
	CacheState state = CacheState.NONE;

	/** A new item with no file, not downloaded, in state NONE. */
	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public boolean isDownloaded()
	{
		return this.downloaded;
	}

	public CacheState getState()
	{
		return this.state;
	}
}
