/*
 * Runs off the main thread and walks Audio58354's playlist to bring the cache service's entries in
 * line with storage and playback. It clears downloaded flags whose files are gone, starts queued
 * downloads when auto-download is on, and sets each row's play state to match the audio service.
 * doInBackground returns whether any entry changed. onPostExecute then runs on the main thread and
 * redraws the list only in that case. The task reads the activity's playlist, audioCacheService
 * and audioService fields directly.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation as Audio58352_CacheSyncTask, but for Audio58354: cache entries are brought in line
 * with the playlist and player state.
 */
final class Audio58354_CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute(), because doInBackground dereferences it without a null check.
     */
    Audio58354 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without both a playlist and the cache service, the result stays false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both settings are read once before the loop, so a change during the walk is seen
            // only on the next run.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                // The current item counts only when the service plays this playlist. Otherwise an
                // empty item matches no row.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(servicePlaylist);
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                // Size is read once, and rows are fetched by index up to it.
                int size = this.activity.playlist.size();
                changed = false;
                // The cancel check runs per row. Rows already processed keep their changes.
                for (int index = 0; index < size && !this.isCancelled(); index++) {
                    AudioItem playlistItem = this.activity.playlist.getItem(index);
                    if (playlistItem != null) {
                        // The item's URI is the cache key for every lookup and update below.
                        String id = playlistItem.getUri();
                        boolean isCurrent = playlistItem.equals(currentItem);
                        if (this.activity.audioCacheService.contains(id)) {
                            // Guarded by contains, so getItem is only called for a key that is
                            // present.
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                            // A downloaded entry has its flag reset unless storage is available and
                            // the entry's file exists.
                            if (cacheItem.isDownloaded()
                                    && !(storageAvailable && this.activity.isCached(id))) {
                                this.activity.audioCacheService.setDownloaded(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Queued entries download only with auto-download on, and local sources
                            // are never downloaded.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getSourceType().isLiveStream()) {
                                    this.activity.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                // A playing or streaming entry that is not the current item of
                                // this playlist is set to stopped.
                                this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current row takes the live service state. Neither playing nor paused
                        // leaves it unchanged.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only downloaded flags are reconciled and play states
                // stay as they are.
                int size = this.activity.playlist.size();
                changed = false;
                for (int index = 0; index < size && !this.isCancelled(); index++) {
                    // Null rows are skipped here as in the player branch.
                    AudioItem playlistItem = this.activity.playlist.getItem(index);
                    if (playlistItem != null) {
                        String id = playlistItem.getUri();
                        if (this.activity.audioCacheService.contains(id)
                                && this.activity.audioCacheService.getItem(id).isDownloaded()
                                && !(storageAvailable && this.activity.isCached(id))) {
                            this.activity.audioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            changed = false;
        }

        // Boxed so onPostExecute can unbox it; the value is never null.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is refreshed only when something changed and the task was not cancelled.
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
