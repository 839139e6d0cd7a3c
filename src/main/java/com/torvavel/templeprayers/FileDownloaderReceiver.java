/*
 * Maps FileDownloader's result broadcasts onto AudioCacheService's cache entry for FROM_URI and
 * then announces the change through the service. Each branch first requires a non-empty FROM_URI
 * that the cache contains. DOWNLOADING and DOWNLOADED pass the target path on, CANCELLED only
 * changes the status, and ERROR forwards the downloader's message.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@link BroadcastReceiver} class is extended to receive intents
 * for processing {@link FileDownloader} callbacks within the service. It
 * updates the status of the cached items and broadcasts the changes.
 */
public class FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Gives access to the cache that every branch reads and writes, and to the broadcast methods
	 * that announce each change.
	 */
	final AudioCacheService service;

	public FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	/**
	 * Updates are applied only to URIs the current cache contains, so results for entries missing
	 * from the cache, for example after a loaded cache replaced it, are dropped.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String strAction = intent.getAction();

		// These action strings must match the ones FileDownloader sends, character for character.
		if("com.torvavel.templeprayers.FileDownloader.broadcast.DOWNLOADING".equals(strAction))
		{
			String fromURI = intent.getStringExtra("com.torvavel.templeprayers.extra.FROM_URI");
			// A missing or empty FROM_URI is dropped in the same way as a URI the cache does not
			// know.
			if (fromURI != null && fromURI.length() > 0 && this.service.cache.contains(fromURI))
			{
				String toPath = intent.getStringExtra("com.torvavel.templeprayers.extra.TO_PATH");
				this.service.cache.setStatus(fromURI, CacheState.DOWNLOADING);
				this.service.broadcastDownloading(fromURI, toPath);
			}
		}
		// DOWNLOADING and DOWNLOADED are tested separately, but an intent has only one action, so
		// at most one branch runs.
		if("com.torvavel.templeprayers.FileDownloader.broadcast.DOWNLOADED".equals(strAction))
		{
			String fromURI = intent.getStringExtra("com.torvavel.templeprayers.extra.FROM_URI");
			if (fromURI != null && fromURI.length() > 0 && this.service.cache.contains(fromURI))
			{
				String toPath = intent.getStringExtra("com.torvavel.templeprayers.extra.TO_PATH");
				// The item is marked downloaded before its status becomes DOWNLOADED, so a
				// listener reacting to the status change sees the downloaded flag already set.
				this.service.cache.setDownloaded(fromURI, true);
				this.service.cache.setStatus(fromURI, CacheState.DOWNLOADED);
				// AUTOPLAY is false when the extra is missing.
				boolean autoplay = intent.getBooleanExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
				this.service.broadcastDownloaded(fromURI, toPath, autoplay);
			}
		}
		else if ("com.torvavel.templeprayers.FileDownloader.broadcast.CANCELLED".equals(strAction))
		{
			String fromURI = intent.getStringExtra("com.torvavel.templeprayers.extra.FROM_URI");
			if (fromURI != null && fromURI.length() > 0 && this.service.cache.contains(fromURI))
			{
				// A cancelled download only updates the status; no broadcast is sent.
				this.service.cache.setStatus(fromURI, CacheState.CANCELLED);
			}
		}
		else if ("com.torvavel.templeprayers.FileDownloader.broadcast.ERROR".equals(strAction))
		{
			String fromURI = intent.getStringExtra("com.torvavel.templeprayers.extra.FROM_URI");
			// For an unknown URI the method returns early, so no error is broadcast for it.
			if (fromURI != null && fromURI.length() > 0 && this.service.cache.contains(fromURI))
			{
				this.service.cache.setStatus(fromURI, CacheState.ERROR);
			}
			else return;

			// Reached only for a known URI. A non-empty message, e.g. "HTTP 404 Not Found" from
			// FileDownloader, is passed on; otherwise a generic error is broadcast.
			String msg = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
			if (msg != null && msg.length() > 0) this.service.broadcastFileError(msg);
			else this.service.broadcastError();
		}
	}
};
