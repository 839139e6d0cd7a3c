/*
 * Walks every item of the activity's playlist on a background thread. For items the cache service
 * knows, it clears stale downloaded marks, starts auto-downloads for queued items, and stops play
 * marks on items that are no longer current. It then copies the player's state onto the current
 * item. onPostExecute refreshes the list on the UI thread when the pass reports a change.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings cache states in line with the player. The Boolean
 * result tells whether anything changed.
 */
final class Audio58355_CacheSyncTask extends AsyncTask {

	/**
	 * Must be assigned before execute, since doInBackground dereferences it at once and nothing
	 * here sets it.
	 */
	Audio58355 audio;


	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if (audio.playlist != null && audio.cacheService != null) {
			// Both settings are read once per pass, so a change made mid-pass takes effect only on
			// the next run.
			boolean storageAvailable = CacheSettings.isStorageAvailable();
			boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
			if (audio.audioService != null) {
				boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem currentItem;
				if (samePlaylist) {
					currentItem = audio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				// currentItem matters only when samePlaylist is true; every use of isCurrent below
				// also requires it.
				int count = audio.playlist.size();

				for (int index = 0; index < count; ++index) {
					// Checked for each item, so a cancel stops the pass early.
					if (isCancelled()) {
						break;
					}

					AudioItem item = audio.playlist.getItem(index);
					if (item != null) {
						String key = item.getUri();
						boolean isCurrent = item.equals(currentItem);
						// Items with no cache record skip the downloaded, queue and stop checks,
						// but can still receive a play state further down.
						if (audio.cacheService.contains(key)) {
							CacheItem cacheItem = audio.cacheService.getItem(key);
							boolean cached = cacheItem.isDownloaded();
							// Cached items lose their downloaded mark unless storage is available
							// and the item's file exists.
							if (cached && (storageAvailable && audio.isCached(key) ? 1 : 0) == 0) {
								audio.cacheService.setDownloaded(key, false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							// Auto-download starts only queued items that are downloadable and not
							// finished.
							if (autoDownload && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getSourceType().isLiveStream()) {
									// Starting a download does not set changed, so on its own it
									// triggers no adapter refresh.
									audio.cacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
								audio.cacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}

						// The current item gets STREAMING, PLAYING or PAUSED from the service. Any
						// other service state leaves it as it is.
						if (samePlaylist && isCurrent) {
							// setStatus runs here even for items the cache service has no record
							// of. changed is set on every pass while the player is playing or
							// paused, so the list refreshes after each such run.
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a player service, only the downloaded marks are adjusted.
				int count = audio.playlist.size();

				for (int index = 0; index < count; ++index) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = audio.playlist.getItem(index);
					if (item != null) {
						String key = item.getUri();
						if (audio.cacheService.contains(key) && audio.cacheService.getItem(key).isDownloaded()
								&& (storageAvailable && audio.isCached(key) ? 1 : 0) == 0) {
							audio.cacheService.setDownloaded(key, false);
							changed = true;
						}
					}
				}
			}
		}

		// Boxed because the task uses AsyncTask's raw Object types for its result.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// The adapter is refreshed only after a pass that was not cancelled and changed something.
		if (!this.isCancelled() && changed.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}

	}
}
