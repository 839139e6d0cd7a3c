package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio58356_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names carry the Audio58356 prefix, so this service handles and sends
     * only these exact strings. The extra keys below have no such prefix and are shared.
     */
    private static final String ACTION_LOAD = "com.torvavel.templeprayers.Audio58356.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.torvavel.templeprayers.Audio58356.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.torvavel.templeprayers.Audio58356.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.torvavel.templeprayers.Audio58356.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.torvavel.templeprayers.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.torvavel.templeprayers.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The preferences file name is per class, so this manager's persisted status is kept apart;
     * the key inside the file is the same.
     */
    private static final String SHARED_PREFS_PLAYLIST_MANAGER = "com.torvavel.templeprayers.Audio58356.PlaylistManager";
    private static final String PREF_PLAYLIST_MANAGER_STATUS = "STATUS";

    /**
     * This copy is read by onDestroy and put into broadcasts, and setStatus mirrors it to
     * SharedPreferences. It is volatile because onHandleIntent writes it on the worker thread
     * while onStartCommand and onDestroy run on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;
    private static Playlist currentPlaylist;

    /**
     * This is only ever set to true, in onStartCommand. Once set it stays set for this service
     * instance, so later LOAD and EXPAND requests in the same instance take their cancelled paths.
     */
    private volatile boolean cancelled;

    public Audio58356_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Audio58356_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads without being cancelled or failing and passes
     * the age check; otherwise returns null. A cancelled file leaves the status as the caller set
     * it; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String containingFilename, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {

            // FileNotFoundException is a subclass of IOException, so its handler must stay before
            // the IOException one or it would never run.
            try {
                // Taken before the load so the time spent reading the file does not count toward
                // its age.
                long now = System.currentTimeMillis();
                // Load the contents of the specified file
                playlistFile.load(this, containingFilename);

                // If the file is either "cancelled" or "errored", bail
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Check to see if the loaded file is up-to-date enough to be usable
                    long fileAge = now - playlistFile.timestamp;
                    // A max age of zero or less turns the age check off. A negative age, meaning a
                    // timestamp later than now, counts as stale. With the 86,400,000 ms default, a
                    // file written 25 hours ago has age 90,000,000 and is STALE, so null is
                    // returned.
                    if (maxAgeMillisecs <= 0L || (fileAge >= 0L && fileAge <= maxAgeMillisecs)) {
                        // Build the playlist from the loaded file
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast, and
     * so does an IOException from save. Only a completed save reports SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Persisting SAVING before writing makes onDestroy leave this file task alone.
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // Broadcast that we saved the playlist
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(intent);

                // Returning here skips the shared failure path below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Failed to save the playlist: broadcast an error
        setStatus(PlaylistStatus.ERROR_SAVING);

        // The filename may be null here, in which case broadcastError leaves that extra out.
        broadcastError(filename, null);
    }

    /**
     * Every change is persisted with commit(), which writes before returning, so getStatus callers
     * in other components read the new value afterwards.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Record status change in SharedPreferences so that other components can see it too
        SharedPreferences statePrefs = getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (statePrefs != null) {
            SharedPreferences.Editor prefsEditor = statePrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREF_PLAYLIST_MANAGER_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field, so callers must call setStatus before this, as
     * every call site does.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here and also in isSavingOrExpanding, so while an expansion runs both
     * methods return true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
     * the stored name matches no PlaylistStatus constant, so renaming a constant breaks values
     * persisted earlier.
     */
    private static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Get the last recorded status from SharedPreferences
        SharedPreferences statePrefs = contextWrapper.getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (statePrefs != null && statePrefs.contains(PREF_PLAYLIST_MANAGER_STATUS)) {
            status = PlaylistStatus.valueOf(statePrefs.getString(PREF_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If the state is *not* marked as SAVING, then cancel any running file task
        if (status != PlaylistStatus.SAVING) {
            // This is skipped while SAVING so that a save in progress is not marked cancelled.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        // Always cancel any running expansion
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. Pass zero
                // or less to accept a file of any age.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

                // If a filename was not specified, then bail
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // This is checked after the load returns. A CANCEL handled in onStartCommand
                    // during the load turns the result into CANCELLED_LOADING even if a playlist
                    // was read.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        // Determine whether we have loaded a playlist
                        if (playlist != null) {
                            // Yes: broadcast that we have loaded the playlist
                            if (playlist != null) {
                                Intent foundPlaylistIntent = new Intent();
                                foundPlaylistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                foundPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Make the newly loaded playlist available statically
                                currentPlaylist = playlist;

                                foundPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                                // This is sent only after currentPlaylist is updated above, so
                                // receivers calling getCurrentPlaylist see the new playlist.
                                this.sendBroadcast(foundPlaylistIntent);
                            }
                        } else {
                            // No: broadcast that the playlist was not loaded
                            Intent playlistNotFoundIntent = new Intent();
                            playlistNotFoundIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotFoundIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This carries the status loadPlaylist left behind, such as STALE,
                            // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing
                            // loaded.
                            playlistNotFoundIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistNotFoundIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(playlistNotFoundIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever LOAD or setCurrentPlaylist last stored. With nothing
                // stored it fails before any extras are read.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                } else {
                    // Captured now because playlist is replaced or set to null below, and the
                    // error broadcasts still need the original id.
                    String playlistId = playlist.getId();

                    // All four array ids must be supplied. 0 is never a valid resource id, so a
                    // missing extra makes getStringArray throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so a save can still be
                    // requested; savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // See if we have incurred a cancellation request
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());

                        return;
                    } else { // Not cancelled yet
                        // Expand the tracks in the playlist
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getItems());
                                if (playlistExpander != null) {
                                    String[] expFilesArray = resources.getStringArray(filesResId);
                                    String[] expTitlesArray = resources.getStringArray(titlesResId);
                                    String[] expDescriptionsArray = resources.getStringArray(descriptionsResId);
                                    String[] expTrackTypesArray = resources.getStringArray(trackTypesResId);
                                    playlist = playlistExpander
                                            .setLoadMode(playlist.getLoadMode())
                                            .setPlaylistMode(playlist.getPlaylistMode())
                                            .setRepeatMode(playlist.getRepeatMode())
                                            .setOwner(playlist.getOwner())
                                            .withTracks(expFilesArray, expTitlesArray, expDescriptionsArray, expTrackTypesArray)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // See if we have incurred a cancellation request
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // A cancel that arrives during the expansion takes precedence over a built
                        // playlist, which is then neither published nor saved.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast that the playlist was expanded
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Make the newly expanded playlist available statically
                            currentPlaylist = playlist;

                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            // This is sent after currentPlaylist is replaced above, so receivers
                            // read the expanded playlist.
                            this.sendBroadcast(playlistExpandedIntent);
                        }

                        // Save the expanded playlist, if requested
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast, so receivers get EXPANDED first
                            // and then SAVED or an error.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before any work so that onDestroy leaves the file task running during the
                // save.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect while
     * onHandleIntent is still busy with an earlier request rather than waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued here; onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
