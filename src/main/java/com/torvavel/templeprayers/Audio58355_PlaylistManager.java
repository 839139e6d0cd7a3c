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
 * Service to load, expand and save a Playlist.
 */
public class Audio58355_PlaylistManager extends IntentService {

    /**
     * The currently loaded playlist
     */
    private static Playlist currentPlaylist;

    // Flag used to check if any operation was cancelled
    private volatile boolean cancelled;
    /**
     * Holds the last value given to setStatus. broadcastError and the not-loaded broadcast read
     * it, so setStatus must run before either of them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it and
     * mark it cancelled on the main thread.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistExpander expander;

    public Audio58355_PlaylistManager() {
        // IntentService uses this name for its worker thread. Status and broadcast actions use the
        // Audio58355 prefix, while the extra keys are shared.
        super("Audio58355_PlaylistManager");
    }

    /**
     * Get the currently loaded PlayList.
     *
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a playlist.
     *
     * @param filename     The name of the file to load the playlist from.
     * @param maxAgeMillis How long the playlist will be considered fresh
     * @return The loaded playlist or null if the playlist could not be loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before the read, so time spent reading does not count toward the file's
                // age.
                long tsNow = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled or failed read throws nothing and returns null; a cancelled one
                // leaves the status at LOADING, a failed one sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // We've successfully loaded the file.
                    long age = tsNow - store.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off, and a future
                    // timestamp counts as stale. For example, with 86400000 ms (24 h), a file
                    // written 30 h ago gives an age of 108000000, so it is STALE and null is
                    // returned.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // The saved file is too old.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The saved file is new enough, read the playlist
                        // from it
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This branch is only reached because this catch comes before the IOException
                // catch, which would otherwise absorb it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Set the current playlist to work with.
     *
     * @param playlist The current playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file.
     *
     * @param playlist The playlist to save.
     * @param filename The name of the file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING
        // plus an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Write to file
            store = new PlaylistFile(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                // Recorded before the broadcast, so a receiver that checks getStatus sees SAVED.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast updates.
                Intent i = new Intent();
                i.setAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(i);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The status must be set first, because broadcastError copies the current status into its
        // extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the current status of the service.
     *
     * @param status The new Status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Record the status in shared preferences, so that other components
        // can access it.
        SharedPreferences sharedPrefs = getSharedPreferences("com.torvavel.templeprayers.Audio58355.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the stored status is current before any
                // broadcast sent after this call.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast status for the errors reported.
     *
     * @param filename   The filename (if any).
     * @param playlistId The playlist Id (if any).
     */
    private void broadcastError(final String filename, final String playlistId) {
        // The STATUS extra always comes from the status field. The filename and id extras are only
        // added when they are non-null.
        Intent i = new Intent();
        i.setAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * Check if the playlist is currently being expanded in a service.
     *
     * @return True if the playlist is currently being expanded, false otherwise.
     */
    static boolean isExpanding(final ContextWrapper context) {
        // Reads the persisted status, so no running service is needed. The value is the last one
        // recorded and may be left over from an earlier run.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the playlist is being either loaded or expanded from a
     * service.
     *
     * @param context The Context in which the method has been called.
     * @return True if the playlist is being either loaded or expanded,
     * false otherwise.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if the playlist is being either saved or expanded from a
     * service.
     *
     * @param context The Context in which the method has been called.
     * @return True if the playlist is being either saved or expanded,
     * false otherwise.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check the previously recorded status of the Service.
     *
     * @param context The Context in which the method has been called.
     * @return The current status.
     */
    private static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name must match the one used in setStatus, or UNKNOWN is always returned.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "com.torvavel.templeprayers.Audio58355.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a name with no matching constant. Stored
            // values are therefore tied to the enum constant names.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is left alone so the file is not cut short. Only a load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            // Only cancel the file operation if we were loading and not saving
            // the file.
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        int filesResId;
        long maxAgeMillis;

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.LOAD".equals(action)) {

                // Recorded before validating the extras, so observers see LOADING even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
                // The default max age is 24 hours.
                maxAgeMillis = intent.getLongExtra(
                        "com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // The cancel flag may have been set on the main thread during the read, so it is
                // checked after loading and before anything is published.
                if (cancelled || (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Broadcast updates.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before the broadcast, so receivers calling getCurrentPlaylist
                        // get the new playlist. A failed load leaves the previous playlist in
                        // place.
                        currentPlaylist = playlist;
                        i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(i);
                    }
                } else {
                    // Something was wrong with the loaded playlist.
                    Intent i = new Intent();
                    i.setAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS", status.name());
                    i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(i);
                }
            } else if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion always works on the static current playlist, so a LOAD or
                // setCurrentPlaylist call must come first.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId;
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Each of the four extras must name a string-array resource. A missing extra
                    // falls back to 0, which is not a valid resource id.
                    filesResId = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filename = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");

                    // A null filename passes this test. savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            "com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Expand the playlist
                    if (cancelled) {
                        // The cancel is reported once and nothing is expanded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            this.expander = new PlaylistExpander(playlist.getId(),
                                    playlist.getItems());
                            if (this.expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlist = this.expander.setLoadMode(playlist.getLoadMode())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwner(playlist.getOwner())
                                        .withTracks(files, titles, descriptions,
                                                trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancel that arrives during build wins over the built result, which is then
                    // discarded.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast updates.
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast and before saving, so receivers and
                            // the save see the expanded playlist.
                            this.currentPlaylist = playlist;
                            i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            this.sendBroadcast(i);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.SAVE".equals(action)) {
                // A SAVE request writes whatever playlist is current. When none is current, the
                // request ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                filename = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
            // effect while the worker is still handling an earlier intent.
            if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is never reset, so it stays set for the rest of this service instance.
                this.cancelled = true;
                if (this.store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The CANCEL intent is still queued and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
