/*
 * Static checks with no stored state: storage availability is asked of Environment on every call,
 * and auto download is fixed off.
 */
package com.torvavel.templeprayers;

import android.os.Environment;

/**
 * The cache's settings, read where the cache and its tasks need them.
 */
public final class CacheSettings
{
	/** Files can be cached only while external storage is mounted. */
	public static boolean isStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Queued items are not downloaded on their own: the app has no setting that allows it. */
	public static boolean isAutoDownloadEnabled()
	{
		return false;
	}
}
