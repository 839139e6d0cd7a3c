/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * choosing the step from each incoming Intent's action string. Each step records its progress as a
 * PlaylistStatus, held in a field and in private shared preferences so the static checks can read
 * it from any context. Results go back to the app as broadcasts carrying the file name, playlist
 * id or status name. A loaded or expanded playlist becomes the process-wide current playlist in a
 * static field. A cancel request is caught in onStartCommand before it is queued: it flags the
 * running file task and expander and stops the service, and the load and expand paths check those
 * flags before broadcasting.
 */
package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio58358_PlaylistManager extends IntentService {
	/**
	 * Last value written by setStatus; it feeds the STATUS extra of error broadcasts, and
	 * onDestroy reads it to leave a save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the cancel path and onDestroy read it on the main thread while the worker
	 * thread replaces it.
	 */
	private volatile PlaylistFile fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Static, so one playlist is shared by every component in the process; it stays null until a
	 * load or expand succeeds.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a cancel request and never reset, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;

	public Audio58358_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("Audio58358_PlaylistManager");
	}
	
	/**
	 * The current instance of the Playlist object used across all
	 * Audio58358 activities
	 */
	static Playlist getCurrentPlaylist() {
		return Audio58358_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Loads the stored playlist for an Audio58358 session.
	 * 
	 * @param fileName
	 *            the name of the file to load
	 * @param maxAge
	 *            the maximum age in milliseconds of a usable stored playlist,
	 *            or 0 or less for no limit
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;

		fileStore = new PlaylistFile();
		if (null != fileStore) {
			try {
				// Taken before loading, so the age is measured from when the load began.
				long now = System.currentTimeMillis();
				fileStore.load(this, fileName);
				
				// On a cancelled load the status stays LOADING, on a failed one it is
				// ERROR_LOADING, and null is returned.
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					long timeDiff = now - fileStore.timestamp;

					// Example with the default one-day maxAge of 86,400,000 ms: a file stamped 25
					// hours ago gives timeDiff 90,000,000, which exceeds maxAge, so the result is
					// STALE and null. A future timestamp gives a negative timeDiff and is also
					// stale. With maxAge 0, any age is accepted.
					if (maxAge > 0 && (timeDiff < 0 || timeDiff > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch ( FileNotFoundException e ) {
				// Must precede the IOException handler: it is a subclass, and Java rejects a catch
				// that can never be reached.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch ( IOException e ) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Null for a stale, missing, failed or cancelled load; callers tell these apart through
		// the stored status.
		return playlist;
	}
	
	/**
	 * Updates the current playlist
	 * 
	 * @param playlist the playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio58358_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName) {
		// A missing playlist, or a null or empty name, yields ERROR_SAVING; the broadcast carries
		// the name only when it is non-null.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			// Set again here because the expand path arrives with status EXPANDED, so during the
			// write it reads SAVING and onDestroy will not cancel it.
			setStatus(PlaylistStatus.SAVING);

			fileStore = new PlaylistFile(playlist);
			if (null != fileStore) {
				try {
					fileStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent in = new Intent();
					in.setAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_SAVED");
					in.addCategory(Intent.CATEGORY_DEFAULT);
					in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(in);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// commit writes synchronously, so getStatus sees the new value as soon as setStatus
		// returns.
		SharedPreferences settings = this.getSharedPreferences("com.torvavel.templeprayers.Audio58358.PlaylistManager",
				Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent in = new Intent();
		in.setAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.ERROR");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, so callers must call setStatus before broadcastError, as every caller
		// here does.
		in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS", status.name());
		
		if (null != fileName) {
			in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", fileName);
		}
		
		if (null != playlistId) {
			in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(in);
	}
	
	/**
	 * utility method to check for the expansion state
	 * 
	 * @param context
	 *            the Context of the Application to be checked
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * utility method to determine whether a Playlist is currently being loaded
	 * or expanded.
	 * 
	 * @param context
	 *            The Context for the Application to be checked
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * method to determine whether the Playlist is currently being saved to a
	 * file or expanded.
	 * 
	 * @param context
	 *            the Context for the Application to be checked
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * method to obtain the current state of the Playlist Manager Service
	 * 
	 * @param context
	 *            the Context for the Audio58358 Application
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN is returned when nothing has been stored yet; valueOf throws
		// IllegalArgumentException if the stored text names no constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				"com.torvavel.templeprayers.Audio58358.PlaylistManager", Context.MODE_PRIVATE);

		if (null != settings) {
			if (settings.contains("STATUS")) {
				status = PlaylistStatus.valueOf(settings.getString(
						"STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running file task is marked cancelled, except while status is SAVING, so
		// teardown does not cut off a write.
		if ( status != PlaylistStatus.SAVING && ( fileStore != null && ( fileStore.isPending() || fileStore.isRunning() ) ) ) {
			fileStore.state = TaskState.CANCELLED;
		}

		if ( ( expander != null ) && ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.action.LOAD".equals(action)) {
				// Set first, so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
				// Without the extra, a stored playlist older than one day counts as stale.
				long maxAge = intent.getLongExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				if (null == fileName || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAge);

					// only broadcast the loaded result if the task has not
					// been cancelled
					if ( cancelled || ( fileStore != null && fileStore.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (null != playlist) {
							if (playlist != null) {
								Intent in = new Intent();
								in.setAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_LOADED");
								in.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast, so receivers that call
								// getCurrentPlaylist get the new playlist.
								setCurrentPlaylist(playlist);
								in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(in);
							}
						} else {
							Intent in = new Intent();
							in.setAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// The status gives receivers the reason for the null result, such as
							// STALE or NOT_FOUND.
							in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS",
									status.name());
							in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(in);
						}
					}
				}
			} else if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				final Playlist origPlaylist = getCurrentPlaylist();
				
				if (null != origPlaylist) {
					final String playlistId = origPlaylist.getId();
					
					// All four resource IDs must be supplied; a missing extra defaults to 0, which
					// getStringArray cannot resolve.
					final int filesIdRes = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesIdRes = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descIdRes = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeIdRes = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
					boolean save = false;
					// A null name passes this test; savePlaylist then reports ERROR_SAVING.
					if ( !"".equals(fileName) && intent.getBooleanExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) ) {
						save = true;
					}

					// A cancel that arrives before building ends the request early, broadcasting
					// the original playlist's id.
					if ( this.cancelled ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
						return;
					} else if ( origPlaylist != null ) {
						// load the files and strings arrays referenced by the
						// resource IDs into the Playlist Expander
						Resources res = this.getResources();
						if ( null != res ) {
							this.expander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getItems());
							if ( null != this.expander ) {
								String[] files = res.getStringArray(filesIdRes);
								String[] titles = res.getStringArray(titlesIdRes);
								String[] descriptions = res.getStringArray(descIdRes);
								String[] trackTypes = res.getStringArray(trackTypeIdRes);
								// The new playlist keeps the original's id, items, load, playlist
								// and repeat modes and owner, and adds tracks from the four
								// parallel arrays.
								playlist = this.expander.setLoadMode(origPlaylist.getLoadMode())
									.setPlaylistMode(origPlaylist.getPlaylistMode())
									.setRepeatMode(origPlaylist.getRepeatMode())
									.setOwner(origPlaylist.getOwner())
									.withTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Checked before the result, so a playlist built after a cancel is never
					// published.
					if ( expander != null && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != playlist) {
							Intent in = new Intent();
							in.setAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							in.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(in);
						}
						// The save runs on the same worker thread after the EXPANDED broadcast,
						// taking status from EXPANDED through SAVING to SAVED or ERROR_SAVING.
						if ( save ) {
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever playlist is current; if none is set, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = Audio58358_PlaylistManager.getCurrentPlaylist();
				String fileName = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ( "com.torvavel.templeprayers.Audio58358.PlaylistManager.action.CANCEL".equals(action) ) {
			
			}

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// This runs on the main thread before the intent is queued, so a cancel reaches a load
			// or expand still running on the worker. The cancel intent is still passed to super
			// afterwards.
			if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (null != fileStore) {
					fileStore.state = TaskState.CANCELLED;
				}
				if ( null != expander ) {
					expander.cancel();
				}
				this.stopSelf();
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

}
