/*
 * Walks the activity's playlist off the UI thread and corrects the cache service's per-URI
 * records. Downloaded flags without a usable file are cleared. Queued entries are downloaded when
 * auto-download allows, stale playing or streaming marks become stopped, and the current row takes
 * the player's live state. Any correction sets the result flag, which onPostExecute turns into a
 * list refresh on the UI thread. The task reads activity.playlist, cacheService and audioService
 * directly, so it shares those fields with the UI while it runs.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with the activity's playlist and the player state.
 * The result tells onPostExecute whether the list needs redrawing.
 */
final class Audio58352_CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute(), because doInBackground dereferences it without a null check.
     */
    Audio58352 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // Without both a playlist and the cache service there is nothing to reconcile, so the
        // result stays false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Both settings are read once per pass, so a change during the loop only takes effect
            // on the next run.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                // The service's current item only counts when the service is playing this
                // playlist. Otherwise an empty item is used, so no row matches as current.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(servicePlaylist);
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                // The size is taken once before the loop, and null items are skipped without
                // ending the pass.
                int size = this.activity.playlist.size();
                changed = false;
                // Checked on every iteration so a cancelled task stops early. Rows already
                // processed keep their new state.
                for (int index = 0; index < size && !this.isCancelled(); index++) {
                    AudioItem playlistItem = this.activity.playlist.getItem(index);
                    if (playlistItem != null) {
                        String id = playlistItem.getUri();
                        boolean isCurrent = playlistItem.equals(currentItem);
                        // Only URIs known to the cache service are reconciled here. The
                        // current-row status below is set whether or not the URI is known.
                        if (this.activity.cacheService.contains(id)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(id);
                            // A downloaded entry has its flag reset unless storage is available and
                            // the entry's file exists.
                            if (cacheItem.isDownloaded()
                                    && !(storageAvailable && this.activity.isTrackCached(id))) {
                                // Example: an entry marked downloaded while storage is unavailable
                                // is reset to false even if its file exists, and changed becomes
                                // true.
                                this.activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Queued entries are only downloaded when auto-download is on, and items
                            // with a local source are never downloaded.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getSourceType().isLiveStream()) {
                                    // Starting a download does not set changed, so a download
                                    // alone does not refresh the list.
                                    this.activity.cacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                // An entry still marked playing or streaming that is not the
                                // current item of this playlist is set to stopped.
                                this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current row takes the live service state. A player that is neither
                        // playing nor paused leaves the row unchanged.
                        if (samePlaylist && isCurrent) {
                            // Example: a streaming current row gets STREAMING, a local one
                            // PLAYING, and a paused one PAUSED. Each sets changed even if the
                            // status was already the same, so the list refreshes on every pass
                            // while this playlist plays.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only the downloaded flags are reconciled and play states
                // are left as they are.
                int size = this.activity.playlist.size();
                changed = false;
                for (int index = 0; index < size && !this.isCancelled(); index++) {
                    AudioItem playlistItem = this.activity.playlist.getItem(index);
                    if (playlistItem != null) {
                        String id = playlistItem.getUri();
                        // The downloaded-flag rule is the same as above, without the
                        // queued-download and play-state steps.
                        if (this.activity.cacheService.contains(id)
                                && this.activity.cacheService.getItem(id).isDownloaded()
                                && !(storageAvailable && this.activity.isTrackCached(id))) {
                            this.activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else if (this.activity.playlist == null || this.activity.cacheService == null) {
            changed = false;
        }

        // The flag is boxed because this untyped AsyncTask passes its result as Object, and
        // onPostExecute unboxes it.
        return new Boolean(changed);
    }

    /**
     * Cancellation needs no cleanup, and changes already written to the cache service stay in
     * place.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns a Boolean.
        Boolean changed = (Boolean) result;
        // The adapter is only refreshed when something changed and the task was not cancelled.
        if (!this.isCancelled() && changed.booleanValue()) {
            // onPostExecute runs on the UI thread, which is where the list can pick up the cache
            // changes.
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
