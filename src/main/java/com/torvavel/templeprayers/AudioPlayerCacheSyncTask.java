/*
 * Runs off the UI thread to reconcile each playlist entry's cache record with the audio service,
 * then refreshes the list on the UI thread if anything changed. doInBackground walks the playlist
 * once. It clears the downloaded mark of entries not protected by available storage. When
 * auto-download is on, it re-issues the download for queued entries. When the service is bound, it
 * clears stale PLAYING or STREAMING marks and writes the service's playing, streaming or paused
 * state onto the loaded item. The resulting Boolean flows to onPostExecute, which calls
 * notifyDataSetChanged on the list adapter.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist's audio items with the
 * playback state of the audio service.
 * 
 */

final class AudioPlayerCacheSyncTask extends AsyncTask
{
	/**
	 * Must be assigned before execute; doInBackground reads it without a null check.
	 */
	Audio58351 activity;
	
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		boolean hasRefresh = false;
		int i, max;
		
		// Without a playlist or cache service the task changes nothing and returns false.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			final boolean storageAvailable = CacheSettings.isStorageAvailable();
			final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
			
			if (activity.audioService != null)
			{
				// An item only counts as the selected one if the audio service
				// has this playlist loaded.
				
				final boolean playlistContainsLoadedTrack = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// If the service holds a different playlist, no item receives the service's
				// playback state in the final step.
				final AudioItem selectedItem = playlistContainsLoadedTrack ? activity.audioService.getCurrentItem() : AudioItem.empty(); 
				
				for (i = 0, max = activity.playlist.size(); i < max; ++i)
				{
					// On cancel the loop stops early; AsyncTask then calls onCancelled instead of
					// onPostExecute, so no refresh happens.
					if (isCancelled())
					{
						break;
					}
					
					final AudioItem item = activity.playlist.getItem(i);
					
					if (item == null)
					{
						continue;
					}
					
					final String idString = item.getUri();
					
					final boolean isSelectedItem = item.equals(selectedItem);
					
					if (activity.audioCacheService.contains(idString))
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem(idString);
						
						// A lock is released unless storage is available and the item is
						// protected. isAudioCached is called only when storageAvailable is true.
						if (cacheItem.isDownloaded())
						{
							final boolean itemIsProtected = storageAvailable && activity.isAudioCached(idString);
							
							if (!itemIsProtected)
							{
								activity.audioCacheService.setDownloaded(idString, false);
								hasRefresh = true;
							}
						}
						
						final CacheState cacheItemState = cacheItem.getState();
						
						// Example: auto-download on, state QUEUED, and a cacheable non-live item
						// means the download is re-issued; this alone does not set hasRefresh.
						if (autoDownload && cacheItemState == CacheState.QUEUED)
						{
							if (item.isCacheable() && !item.getSourceType().isLiveStream())
							{
								// Reset a queued item whose download hasn't completed
								
								activity.audioCacheService.download(item.getUri(), false, false);
							}
						}
						
						else if (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING)
						{
							if (!playlistContainsLoadedTrack || !isSelectedItem)
							{
								activity.audioCacheService.setStatus(idString, CacheState.STOPPED);
								hasRefresh = true;
							}		
						}
					}
					
					// Runs whether or not the cache service contains the item; if the service is
					// neither playing nor paused, the selected item's status is left unchanged.
					if (playlistContainsLoadedTrack && isSelectedItem)
					{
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
					
					String idString = item.getUri();
					
					if (activity.audioCacheService.contains(idString))
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem(idString);
						
						if (cacheItem.isDownloaded())
						{
							// Same release of unprotected entries as in the bound branch.
							final boolean puntOnProtected = storageAvailable && activity.isAudioCached(idString);
							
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
		
		return Boolean.valueOf(hasRefresh);
	}
	
	@Override
	protected final void onCancelled()
	{
		// NO-OP
	}
	
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean hasRefresh = (Boolean)result;
		
		// isCancelled is rechecked here, and the adapter must be a BaseAdapter or the cast throws.
		if (!isCancelled() && hasRefresh)
		{
			final BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
			
			if (baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
