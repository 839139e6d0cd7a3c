/*
 * Reconciles the activity's playlist with the audio cache service off the UI thread and reports
 * whether any cache entry changed, so the list can be redrawn. For each non-null playlist item
 * held in the cache, a downloaded flag is cleared when the file cannot be confirmed, and queued
 * items may start downloading. Stale PLAYING or STREAMING marks become STOPPED. When the player
 * service's playlist matches, the current item's entry is set to STREAMING, PLAYING or PAUSED from
 * the service state. doInBackground returns a Boolean, and onPostExecute reads it to decide
 * whether to call notifyDataSetChanged on the list adapter.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
	
    /**
     * The activity whose playlist, services, file check and list adapter the task reads and
     * updates; doInBackground dereferences it without a null check, so it must be assigned before
     * the task runs.
     */
    Audio58348 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
    	// Set by every branch that changes a downloaded flag or a status; starting a download on
    	// its own does not set it.
    	boolean isRefreshed = false;
    	
        if (activity.playlist != null && activity.audioCacheService != null) {
        	boolean storageAvailable = CacheSettings.isStorageAvailable();
        	boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        	if (activity.audioService != null) {
        		Playlist serviceList = activity.audioService.getPlaylist();
        		boolean playlistsMatch = activity.playlist.isSamePlaylist(serviceList);
        		// When the service plays a different playlist, currentTrack is AudioItem.empty().
        		// The status writes below also require playlistsMatch, so in that case they are
        		// skipped.
        		AudioItem currentTrack = playlistsMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
        		int iPlaylistCount = activity.playlist.size();
        		// The cancel check runs before each item, so cancelling stops the scan between
        		// items; changes already written stay in the cache.
        		for(int iIndex = 0; iIndex < iPlaylistCount && !isCancelled(); iIndex++) {
        			AudioItem playlistItem = activity.playlist.getItem(iIndex);
        			if(playlistItem == null)
        				continue;
        			
        			String uri = playlistItem.getUri();
        			boolean currentMatch = playlistItem.equals(currentTrack);
        			if (activity.audioCacheService.contains(uri)) {
        				CacheItem cacheItem = activity.audioCacheService.getItem(uri);
        				if (cacheItem.isDownloaded()) {
        					// A track stays downloaded only while storage is available and its file exists
        					boolean weHaveIt = false;
        					if (storageAvailable)
        						weHaveIt = activity.isTrackCached(uri);
        					if (!weHaveIt) {
        						activity.audioCacheService.setDownloaded(uri, false);
        						isRefreshed = true;
        					}
        				}
        				CacheState cacheState = cacheItem.getState();
        				// With auto-download on, a queued downloadable track that is not a live
        				// stream is downloaded.
        				if (autoDownload && cacheState == CacheState.QUEUED) {
        					if (playlistItem.isCacheable() && !playlistItem.getSourceType().isLiveStream()) {
        						activity.audioCacheService.download(playlistItem.getUri(), false, false);
        					}
        				} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
        					// A playing or streaming mark survives only on the item the service is
        					// playing from this same playlist. Example: the service moves from
        					// item 2 to item 3 while item 2 still reads PLAYING; item 2 becomes
        					// STOPPED here, and item 3 is marked below.
        					if (!playlistsMatch || !currentMatch) {
        						activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
        						isRefreshed = true;
        					}
        				}
        			}
        			// Runs whether or not the item is in the cache. If the service is neither
        			// playing nor paused, nothing is written, and an existing PLAYING mark on the
        			// current item is left as it is.
        			if (playlistsMatch && currentMatch) {
        				if (activity.audioService.isPlaying()) {
        					if (activity.audioService.isStreaming()) {
        						activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
        					} else {
        						activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
        					}
        					isRefreshed = true;
        				} else if (activity.audioService.isPaused()) {
        					activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
        					isRefreshed = true;
        				}
        			}
        		}
        	} else {
        		// Without a player service, only the downloaded-file rule for cached tracks is
        		// applied.
        		int iPlaylistCount = activity.playlist.size();
        		for(int iIndex = 0; iIndex < iPlaylistCount && !isCancelled(); iIndex++) {
        			AudioItem playlistItem = activity.playlist.getItem(iIndex);
        			if(playlistItem == null)
        				continue;
        			
        			String uri = playlistItem.getUri();
        			if (activity.audioCacheService.contains(uri)) {
        				CacheItem cacheItem = activity.audioCacheService.getItem(uri);
        				if (cacheItem.isDownloaded()) {
        					boolean weHaveIt = false;
        					if (storageAvailable)
        						weHaveIt = activity.isTrackCached(uri);
        					if (!weHaveIt) {
        						activity.audioCacheService.setDownloaded(uri, false);
        						isRefreshed = true;
        					}
        				}
        			}
        		}
        	}
        }
        // Boolean.valueOf wraps the flag because the raw AsyncTask passes its result as Object.
        return Boolean.valueOf(isRefreshed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // The list is redrawn only when the scan changed something; a cancelled task leaves the
        // list untouched.
        if (!isCancelled() && changed.booleanValue()) {
            // The cast requires the activity's list adapter to be a BaseAdapter; a null adapter is
            // skipped.
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancelling needs no cleanup, because doInBackground holds no resources and the cache changes
     * it made are already applied.
     */
    @Override
    protected final void onCancelled() {
    }    
}
