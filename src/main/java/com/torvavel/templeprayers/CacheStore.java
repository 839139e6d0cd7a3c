/*
 * Contract for a URI-keyed cache store. Callers such as BackgroundTask check contains before
 * getItem, then update state, progress, path or the downloaded flag per URI. A CacheListener
 * registered through setListener hears the status changes, and createPath and getCacheDirectory
 * tie each entry to a file in one directory.
 */
package com.torvavel.templeprayers;

/**
 * A store of cache items keyed by the URI they were downloaded from: their state, file path,
 * downloaded flag and progress, and the directory the files go into.
 */
public interface CacheStore
{
	CacheItem getItem(String fromURI);

	String getCacheDirectory();

	void setListener(CacheListener listener);

	void setProgress(String fromURI, int progress);

	void setProgressStatus(String fromURI, int progress, CacheState status);

	void setStatus(String fromURI, CacheState status);

	void setFilePath(String fromURI, String filePath);

	void setDownloaded(String fromURI, boolean downloaded);

	boolean contains(String fromURI);

	/** True when the URI has an item whose file has been downloaded. */
	boolean isCached(String fromURI);

	CacheState getStatus(String fromURI);

	String getFilePath(String fromURI);

	String getFileName(String fromURI);

	/** A path in the cache directory for the file downloaded from the URI. */
	String createPath(String fromURI);
}
