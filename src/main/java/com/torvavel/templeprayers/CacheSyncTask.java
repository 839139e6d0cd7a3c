/*
 * Runs off the UI thread to reconcile every playlist item's cache entry with storage and playback
 * state, returning whether anything changed. onPostExecute then refreshes the list adapter. The
 * activity field has no constructor and is dereferenced unchecked, so it must be set before
 * execute.
 */
package com.torvavel.templeprayers;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Void, Object> {

	Audio58348 activity;

	@Override
	protected final Object doInBackground( Object[] arguments ) {

		boolean changes = false;

		if ( ( activity.playlist != null ) && ( activity.audioCacheService != null ) ) {

			// Both settings are read once per run, not per item.
			final boolean storageAvailable = CacheSettings.isStorageAvailable();
			final boolean prefetch = CacheSettings.isAutoDownloadEnabled();

			if ( activity.audioService != null ) {

				// If the service plays a different playlist, currentItem is AudioItem.empty(), so
				// item.equals is tested against that instead of a real track.
				final boolean activePlaylist = activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );
				final AudioItem currentItem = ( activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty() );

				final int count = activity.playlist.size();

				// Checking isCancelled each pass lets a cancel stop the loop between items.
				for ( int i = 0; ( ( i < count ) && !isCancelled() ); i++ ) {

					final AudioItem item = activity.playlist.getItem( i );
					if ( item != null ) {

						final String key = item.getUri();
						final boolean sameItem = item.equals( currentItem );

						if ( activity.audioCacheService.contains( key ) ) {

							final CacheItem cacheItem = activity.audioCacheService.getItem( key );

							if ( cacheItem.isDownloaded() ) {
								// The downloaded flag is cleared unless storage is available and this
								// key's file still exists.
								if ( !storageAvailable || !activity.isTrackCached(
										key ) ) {
									activity.audioCacheService.setDownloaded( key, false );
									changes = true;
								}
							}

							final CacheState state = cacheItem.getState();

							// With auto-download on, queued items are downloaded only if cacheable
							// and not live streams.
							if ( prefetch && ( state == CacheState.QUEUED ) ) {
								if ( item.isCacheable() && !item.getSourceType().isLiveStream() ) {
									activity.audioCacheService.download( item.getUri(), false, false );
								}
							} else if ( ( state == CacheState.PLAYING ) || ( state == CacheState.STREAMING ) ) {
								if ( !activePlaylist || !sameItem ) {
									activity.audioCacheService.setStatus( key, CacheState.STOPPED );
									changes = true;
								}
							}
						}

						// The current item's status follows the service: streaming, playing or
						// paused; otherwise it is left unchanged.
						if ( activePlaylist && sameItem ) {
							if ( activity.audioService.isPlaying() ) {
								if ( activity.audioService.isStreaming() ) {
									activity.audioCacheService.setStatus( key, CacheState.STREAMING );
									changes = true;
								} else {
									activity.audioCacheService.setStatus( key, CacheState.PLAYING );
									changes = true;
								}
							} else if ( activity.audioService.isPaused() ) {
								activity.audioCacheService.setStatus( key, CacheState.PAUSED );
								changes = true;
							}
						}
					}
				}

			} else {

				// Without a bound service only the downloaded flags are checked; playback statuses
				// stay as they are.
				final int count = activity.playlist.size();

				for ( int i = 0; ( ( i < count ) && !isCancelled() ); i++ ) {

					final AudioItem item = activity.playlist.getItem( i );
					if ( item != null ) {

						final String key = item.getUri();

						if ( activity.audioCacheService.contains( key ) ) {

							final CacheItem cacheItem = activity.audioCacheService.getItem( key );

							if ( cacheItem.isDownloaded() ) {

								if ( !storageAvailable || !activity.isTrackCached(
										key ) ) {

									activity.audioCacheService.setDownloaded( key, false );
									changes = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean( changes );
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute( Object changes ) {

		// The adapter is notified only for a finished run that reported changes.
		if ( !isCancelled() && ( (Boolean) changes ).booleanValue() ) {

			final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if ( listAdapter != null ) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
