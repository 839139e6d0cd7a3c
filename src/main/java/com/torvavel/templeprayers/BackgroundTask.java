/*
 * Rechecks every track of activity.playlist against the cache service and the player, off the main
 * thread. For each cached track, it clears the downloaded flag when the file is gone or storage is
 * unmounted, may queue a download, and demotes stale PLAYING or STREAMING marks to STOPPED. The
 * current track then takes PLAYING, STREAMING or PAUSED from the player service. doInBackground
 * returns whether any entry changed, and onPostExecute uses that to refresh the list adapter on
 * the main thread.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass reconciling cache entries of activity.playlist with disk files and the playing
 * track. activity must be assigned before execute, since the constructor leaves it unset.
 */
final class BackgroundTask extends AsyncTask {
    /**
     * The owning screen; the task reads its playlist, both services and its list adapter.
     */
    Audio58358 activity;

    BackgroundTask() {
    }

    /**
     * The params are ignored, because everything the pass needs comes from activity.
     */
    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or cache service, the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both settings are read once before the loop, so a change during the pass is seen
            // only on the next run.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean isPlaylistPlaying = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // Tracks count as current only when this playlist is the one the service plays.
                AudioItem currentItem = isPlaylistPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = this.activity.playlist.size();
                // Stops early once cancelled, checking before each track.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        // equals compares only source type and URI, so a track with the playing
                        // item's URI counts as current even if its title differs.
                        boolean currentTrack = item.equals(currentItem);
                        if (this.activity.audioCacheService.contains(path)) {
                            // Looked up by the same URI string that contains was just asked about.
                            CacheItem cache = this.activity.audioCacheService.getItem(path);
                            // !(available && exists) equals !available || !exists: the flag drops
                            // when storage is unavailable or the file is missing.
                            if (cache.isDownloaded() && !(storageAvailable && this.activity.isCached(path))) {
                                this.activity.audioCacheService.setDownloaded(path, false);
                                changed = true;
                            }
                            CacheState status = cache.getState();
                            // Auto download applies only to queued, remote, non-local tracks.
                            if (downloadQueued && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isPlaylistPlaying || !currentTrack)) {
                                this.activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status then mirrors the service, overwriting any
                        // mark above.
                        if (isPlaylistPlaying && currentTrack) {
                            // A current track that is neither playing nor paused, for example one
                            // still preparing, keeps whatever status the loop gave it.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    // changed is set even if the status was already STREAMING or
                                    // PLAYING, so every pass with a playing or paused current
                                    // track refreshes the adapter.
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service, only downloaded flags are rechecked; statuses stay as
                // they are.
                int trackCount = this.activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        if (this.activity.audioCacheService.contains(path) && this.activity.audioCacheService.getItem(path).isDownloaded() && !(storageAvailable && this.activity.isCached(path))) {
                            this.activity.audioCacheService.setDownloaded(path, false);
                            changed = true;
                        }
                    }
                }
            }
            return new Boolean(changed);
        }
        return new Boolean(false);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        // Notifies the adapter only when something changed and the task was not cancelled.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            // The cast gives access to notifyDataSetChanged, and a screen with no adapter yet is
            // skipped.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
