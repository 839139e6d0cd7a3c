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
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio58351 activity;
	
	/**
	 * Runs off the UI thread. Returns TRUE only when some lock or playback state changed, so the
	 * list redraws only then.
	 */
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		boolean hasRefresh = false;
		int i, max;
		
		// Without both a playlist and a cache service, nothing is synced and FALSE is returned.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			final boolean excludeProtected = CacheSettings.excludeProtected();
			final boolean isDefaultPreloadMode = CacheSettings.isDefaultPreloadMode();
			
			if (activity.audioService != null)
			{
				// An item only counts as the selected one if the audio service
				// has this playlist loaded.
				
				final boolean playlistContainsLoadedTrack = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem selectedItem = playlistContainsLoadedTrack ? activity.audioService.getCurrentItem() : AudioItem.none(); 
				
				// max is read once; the pass assumes the playlist does not resize meanwhile.
				for (i = 0, max = activity.playlist.size(); i < max; ++i)
				{
					// Checked before each item, so cancelling can leave later items unsynced.
					if (isCancelled())
					{
						break;
					}
					
					final AudioItem item = activity.playlist.get(i);
					
					if (item == null)
					{
						continue;
					}
					
					final String idString = item.getId();
					
					final boolean isSelectedItem = item.isSameItem(selectedItem);
					
					if (activity.audioCacheService.containsItem(idString))
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem(idString);
						
						// A lock is released unless excludeProtected is on and the item is
						// protected. isItemProtected is called only when excludeProtected is true.
						if (cacheItem.isLocked())
						{
							final boolean itemIsProtected = excludeProtected && Audio58351.isItemProtected(activity, idString);
							
							if (!itemIsProtected)
							{
								activity.audioCacheService.setLocked(idString, false);
								hasRefresh = true;
							}
						}
						
						final CacheItemState cacheItemState = cacheItem.getState();
						
						// This reset does not set hasRefresh, so on its own it never triggers a
						// redraw.
						if (isDefaultPreloadMode && cacheItemState == CacheItemState.QUEUED)
						{
							if (item.isCacheable() && !item.getCacheInfo().isComplete())
							{
								// Reset a queued item whose download hasn't completed
								
								activity.audioCacheService.setDownloadState(item.getId(), false, false);
							}
						}
						
						else if (cacheItemState == CacheItemState.PLAYING || cacheItemState == CacheItemState.STREAMING)
						{
							// Stops every PLAYING or STREAMING item except the service's current
							// one, so at most one stays playing.
							if (!playlistContainsLoadedTrack || !isSelectedItem)
							{
								activity.audioCacheService.setState(idString, CacheItemState.STOPPED);
								hasRefresh = true;
							}		
						}
					}
					
					// Applies even when the item is not cached. A service neither playing nor
					// paused leaves the state as it is.
					if (playlistContainsLoadedTrack && isSelectedItem)
					{
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.audioCacheService.setState(idString, CacheItemState.STREAMING);
								hasRefresh = true;
							}
							
							else
							{
								activity.audioCacheService.setState(idString, CacheItemState.PLAYING);
								hasRefresh = true;
							}
						}
						
						else if (activity.audioService.isPaused())
						{
							activity.audioCacheService.setState(idString, CacheItemState.PAUSED);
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
					
					final AudioItem item = activity.playlist.get(i);
					
					if (item == null)
					{
						continue;
					}
					
					String idString = item.getId();
					
					if (activity.audioCacheService.containsItem(idString))
					{
						final CacheItem cacheItem = activity.audioCacheService.getItem(idString);
						
						if (cacheItem.isLocked())
						{
							final boolean puntOnProtected = excludeProtected && Audio58351.isItemProtected(activity, idString);
							
							if (!puntOnProtected)
							{
								activity.audioCacheService.setLocked(idString, false);
								hasRefresh = true;
							}
						}
					}
				}
			}
		}
		
		else
		{
			if (activity.playlist != null)
			{
				final AudioCacheService cacheService = activity.audioCacheService;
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
		
		if (!isCancelled() && hasRefresh)
		{
			// Assumes the list adapter is a BaseAdapter; a null adapter skips the refresh.
			final BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
			
			if (baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
