/*
 * Runs inside AudioCacheService and applies AudioCacheLoader's results to the service's shared
 * load state. loadingFile names the load in progress and loading flags it. Each outcome, LOADED,
 * CANCELLED or ERROR, is rebroadcast by the service before that state is reset. Only LOADED
 * changes the cache or loadedFile.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@link BroadcastReceiver} class is extended to receive intents
 * for processing {@link AudioCacheLoader} callbacks within the service. It
 * replaces the service's cache with the loaded one and broadcasts the result.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	/**
	 * The service whose cache and load fields this receiver rewrites.
	 */
	final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	/**
	 * Results for any file other than the one currently loading are ignored, so a late or stale
	 * result can neither replace the cache nor clear the loading state.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String strAction = intent.getAction();

		if ("com.torvavel.templeprayers.AudioCacheLoader.broadcast.LOADED".equals(strAction))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				// The loaded cache replaces the service's cache as a whole. Entries added since
				// the load began are not merged in.
				this.service.loadedFile = filename;

				// The loader always attaches a cache to its LOADED broadcast, so this is non-null
				// for broadcasts from it.
				AudioCacheMap loadedCache = intent.getParcelableExtra(
						"com.torvavel.templeprayers.extra.AUDIO_CACHE");

				this.service.cache = loadedCache;

				// pendingFile is cleared only when it names the file just loaded; a request for
				// another file stays pending.
				if (filename.equals(this.service.pendingFile))
				{
					this.service.pendingFile = "";
				}
				// The new cache gets a CacheLoadListener in place of the CacheChangeListener set
				// in onCreate.
				this.service.cache.setListener(new CacheLoadListener(this));

				this.service.broadcastLoaded(filename);
				// The loading state is cleared only after LOADED is broadcast, so a receiver of
				// that broadcast still sees the load as running.
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if ("com.torvavel.templeprayers.AudioCacheLoader.broadcast.CANCELLED".equals(strAction))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				// A cancel keeps the current cache and loadedFile unchanged.
				this.service.broadcastCancelled(filename);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if ("com.torvavel.templeprayers.AudioCacheLoader.broadcast.ERROR".equals(strAction))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				// Unlike the other outcomes, broadcastError is not given the file name.
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}
};
