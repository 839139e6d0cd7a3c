/*
 * Reconciles each playlist item's entry in the audio cache service with the audio service's
 * playback, on a background thread. With the audio service bound, it releases unprotected
 * downloaded locks, requests queued downloads again when auto-download is on, stops stale PLAYING
 * or STREAMING entries, and marks the current item PLAYING, STREAMING or PAUSED. Without the audio
 * service, it only releases the locks. The returned flag says whether anything changed, and
 * onPostExecute then redraws the list on the UI thread. The task reads activity.playlist,
 * audioService and audioCacheService as they stand while the pass runs.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist's audio items with the
 * playback state of the audio service. Audio items here are displayed
 * in a ListView, so any updates notify the list's underlying adapter
 * using notifyDataSetChanged.
 *
 */

final class Audio58350_CacheSyncTask extends AsyncTask
{
	/**
	 * Activity whose playlist and services are read. It must be set before execute(), because
	 * doInBackground dereferences it without a null check.
	 */
	Audio58350 activity;
	
	
	/**
	 * Runs off the UI thread. Returns TRUE only when a lock or playback state was changed, so the
	 * list is redrawn only when something moved.
	 */
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		// Set by any lock release or status write; requesting a queued download again leaves it
		// false.
		boolean hasRefresh = false;
		int i, max;
		
		// Nothing is synced without both a playlist and a cache service. The result is then FALSE
		// and no refresh happens.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			// Both settings are read once per pass, so a change during the pass is seen only on
			// the next run.
			final boolean storageAvailable = CacheSettings.isStorageAvailable();
			final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
			
			if (activity.audioService != null)
			{
				// An item only counts as the selected one if the audio service
				// has this playlist loaded.
				
				final boolean playlistContainsLoadedTrack = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// Otherwise the selected item is AudioItem.empty(). Because
				// playlistContainsLoadedTrack is then false, every PLAYING or STREAMING entry is
				// stopped whatever the match result.
				final AudioItem selectedItem = playlistContainsLoadedTrack ? activity.audioService.getCurrentItem() : AudioItem.empty(); 
				
				// max is read once, so the pass assumes the playlist size does not change while it
				// runs.
				for (i = 0, max = activity.playlist.size(); i < max; ++i)
				{
					// Cancellation is checked before each item, so a cancelled pass can leave
					// later items unsynced.
					if (isCancelled())
					{
						break;
					}
					
					final AudioItem item = activity.playlist.getItem(i);
					
					// Null slots are skipped without ending the pass.
					if (item == null)
					{
						continue;
					}
					
					final String idString = item.getUri();
					
					final boolean isSelectedItem = item.equals(selectedItem);
					
					if (activity.audioCacheService.contains(idString))
					{
						// The result is used without a null check, relying on the contains test
						// just above.
						final CacheItem cacheItem = activity.audioCacheService.getItem(idString);
						
						// A lock is released unless storage is available and the item is
						// protected. isTrackCached is consulted only when storageAvailable is
						// true.
						if (cacheItem.isDownloaded())
						{
							final boolean itemIsProtected = storageAvailable && activity.isTrackCached(idString);
							
							if (!itemIsProtected)
							{
								activity.audioCacheService.setDownloaded(idString, false);
								hasRefresh = true;
							}
						}
						
						final CacheState cacheItemState = cacheItem.getState();
						
						// Resetting a queued download does not set hasRefresh, so this alone never
						// redraws the list.
						if (autoDownload && cacheItemState == CacheState.QUEUED)
						{
							// Example: with auto-download on, a cacheable non-live item in QUEUED
							// is passed to download again, while a live stream stays QUEUED.
							if (item.isCacheable() && !item.getSourceType().isLiveStream())
							{
								// Reset a queued item whose download hasn't completed
								
								activity.audioCacheService.download(item.getUri(), false, false);
							}
						}
						
						else if (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING)
						{
							// Any item still marked PLAYING or STREAMING that is not the service's
							// current item is stopped. This leaves at most one playing row.
							if (!playlistContainsLoadedTrack || !isSelectedItem)
							{
								activity.audioCacheService.setStatus(idString, CacheState.STOPPED);
								hasRefresh = true;
							}		
						}
					}
					
					// This runs even for items not in the cache. If the service is neither playing
					// nor paused, the state is left unchanged.
					if (playlistContainsLoadedTrack && isSelectedItem)
					{
						// STREAMING is chosen over PLAYING when the service reports that it is
						// both playing and streaming.
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.audioCacheService.setStatus(idString, CacheState.STREAMING);
								hasRefresh = true;
							}
							
							else
							{
								activity.audioCacheService.setStatus(idString, CacheState.PLAYING);
								hasRefresh = true;
							}
						}
						
						else if (activity.audioService.isPaused())
						{
							activity.audioCacheService.setStatus(idString, CacheState.PAUSED);
							hasRefresh = true;
						}	
					}
				}
			}
			
			else
			{
				// Without the audio service, only the locks of
				// unprotected items are released.
				
				for (i = 0, max = activity.playlist.size(); i < max; ++i)
				{
					if (isCancelled())
					{
						break;
					}
					
					final AudioItem item = activity.playlist.getItem(i);
					
					if (item == null)
					{
						continue;
					}
					
					// Same lock rule as the bound case: the lock is released unless storage is
					// available and isTrackCached reports the item.
					String idString = item.getUri();
					
					if (activity.audioCacheService.contains(idString))
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem(idString);
						
						if (cacheItem.isDownloaded())
						{
							final boolean puntOnProtected = storageAvailable && activity.isTrackCached(idString);
							
							if (!puntOnProtected)
							{
								activity.audioCacheService.setDownloaded(idString, false);
								hasRefresh = true;
							}
						}
					}
				}
			}
		}
		
		// Boxed because the raw AsyncTask returns Object; onPostExecute casts it back.
		return new Boolean(hasRefresh);
	}
	
	@Override
	protected final void onCancelled()
	{
		// NO-OP
	}
	
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		// The cast matches doInBackground, which always returns a Boolean.
		final Boolean hasRefresh = (Boolean)result;
		
		// A task cancelled before this runs skips the redraw even if items changed.
		if (!isCancelled() && hasRefresh)
		{
			// The cast assumes the list adapter is a BaseAdapter. A missing adapter skips the
			// refresh.
			BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
			
			if (baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
