/*
 * Runs off the UI thread to bring the cache service's per-track state in line with the playlist,
 * with storage, and with what the audio service is playing, then refreshes the activity's list on
 * the UI thread if anything changed. doInBackground walks the playlist once and turns stale
 * downloaded flags and playing marks back off. When an audio service is bound, it also starts
 * queued downloads and marks the current track as streaming, playing or paused. It returns whether
 * any entry was changed, and onPostExecute uses that flag to decide whether to call
 * notifyDataSetChanged. The constructor sets nothing, so the activity field has to be assigned
 * before the task is executed.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    /**
     * Owning activity whose playlist, cache service, audio service and list adapter are read. It
     * is dereferenced without a null check.
     */
    Audio58356 activity;

    CacheStatusTask() {
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        // Set to true by any change to a cache entry. The boxed result tells onPostExecute whether
        // the list needs redrawing.
        boolean refreshUI = false;
        // With no playlist or no cache service, nothing is checked and the task returns false.
        if (!(this.activity.playlist == null || this.activity.audioCacheService == null)) {
            // Both settings are read once per run, so every track in this pass sees the same
            // values.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean startQueue = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean isPlaylistPlaying = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When a different playlist is playing, the empty item is used so that no track in
                // this playlist matches as the current one.
                AudioItem currentItem = isPlaylistPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = this.activity.playlist.size();
                // Cancellation is checked before each track, so a cancelled run stops partway. Its
                // result is then ignored by onPostExecute.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        boolean currentTrack = item.equals(currentItem);
                        if (this.activity.audioCacheService.contains(path)) {
                            CacheItem cache = this.activity.audioCacheService.getItem(path);
                            // A downloaded flag is cleared when storage is unavailable or the
                            // track is no longer cached. For example, a deleted file on mounted
                            // storage gets reset here.
                            if (cache.isDownloaded() && (!storageAvailable || !this.activity.isCached(path))) {
                                this.activity.audioCacheService.setDownloaded(path, false);
                                refreshUI = true;
                            }
                            CacheState status = cache.getState();
                            // Queued tracks start downloading only when auto download is on and
                            // the source is cacheable and not a live stream.
                            if (startQueue && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isPlaylistPlaying || !currentTrack)) {
                                // A PLAYING or STREAMING mark left on a track that is not the
                                // current one of the playing playlist goes back to STOPPED, so
                                // only one track shows as active.
                                this.activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                                refreshUI = true;
                            }
                        }
                        // The current track's status is set after the stale marks are cleared.
                        // This runs even when the cache service has no entry for its path yet.
                        if (isPlaylistPlaying && currentTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    refreshUI = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    refreshUI = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the downloaded flags are checked. Playback
                // statuses and queued downloads are left alone.
                int trackCount = this.activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        if (this.activity.audioCacheService.contains(path) && this.activity.audioCacheService.getItem(path).isDownloaded() && (!storageAvailable || !this.activity.isCached(path))) {
                            this.activity.audioCacheService.setDownloaded(path, false);
                            refreshUI = true;
                        }
                    }
                }
            }
        }
        return new Boolean(refreshUI);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        BaseAdapter adapter;
        // The adapter is refreshed only when the task was not cancelled, at least one entry
        // changed, and the activity has a list adapter.
        if (!isCancelled() && ((Boolean) result).booleanValue() && (adapter = (BaseAdapter) this.activity.getListAdapter()) != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
