package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread and
 * reports each outcome by broadcast. Action names and the preferences file use this class's own
 * prefix, so its status and playlist stay apart from other manager classes; the extra keys are
 * shared.
 */
public class Audio58348_PlaylistManager extends IntentService
{
    // Volatile instance variables are accessed from the main thread
    // (onStartCommand, onDestroy) and from the worker thread (onHandleIntent).
    private volatile PlaylistStatus status;
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;

    // The currently loaded or expanded playlist.
    private static Playlist currentPlaylist;

    public Audio58348_PlaylistManager()
    {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio58348_PlaylistManager");

        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Handles the LOAD, EXPAND and SAVE requests on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        Playlist playlist;

        // Initialize local variables
        filename = null;
        playlist = null;

        if (intent != null) {
            action = intent.getAction();
            if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
                long maxAgeMillisecs = intent.getLongExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", MAX_PLAYLIST_AGE_MILLISECS);
                // A null or empty filename fails at once with ERROR_LOADING, without touching the
                // disk.
                if ((filename != null) && (!"".equals(filename))) {
                    // loadPlaylist will set the status inside itself
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Send beacon/signal to the consumer application
                    broadcastError(filename, null);
                    return;
                }
                // Cancellation is checked before the result, so a cancelled load is reported as
                // CANCELLED_LOADING even if a playlist was read. The flag is set by
                // onStartCommand. The task states catch a cancel that reached only the file, or an
                // expander left from an earlier EXPAND.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Send beacon/signal to the consumer application
                    broadcastError(filename, null);
                    return;
                }
                if ((playlistFile != null) && (playlistFile.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Send beacon/signal to the consumer application
                    broadcastError(filename, null);
                    return;
                }
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Send beacon/signal to the consumer application
                    broadcastError(filename, null);
                    return;
                }

                // Only a successful load replaces currentPlaylist; a failed one leaves the
                // previous playlist in place and sends PLAYLIST_NOT_LOADED with the status
                // loadPlaylist left.
                if (playlist != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    // Do not override any categories present in the Intent
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Make the playlist available on the service's static field/property
                    Audio58348_PlaylistManager.setCurrentPlaylist(playlist);
                    // Add additional data needed by the consumer application
                    localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(localIntent);
                } else {
                    // The consumer application expects a beacon/signal if the
                    // status is anything but success.
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    // Do not override any categories present in the Intent
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Add additional data needed by the consumer application
                    localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS", status.name());
                    localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(localIntent);
                }
            } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                int filesResourceId, titlesResourceId, descriptionsResourceId, trackTypesResourceId;
                Resources resources;
                filename = null;
                String playlistId = null;
                playlist = null;
                // Retrieve the not yet expanded playlist held in the currentPlaylist field
                Playlist rawPlaylist = Audio58348_PlaylistManager.getCurrentPlaylist();
                // EXPAND works on whatever LOAD or an earlier EXPAND left in currentPlaylist; with
                // none, it fails before reading any extras.
                if (rawPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Send beacon/signal to the consumer application
                    broadcastError(filename, playlistId);
                    return;
                }

                // Resource ids of the string arrays used to expand the playlist
                playlistId = rawPlaylist.getId();
                // All four ids must be passed: a missing extra defaults to 0, which getStringArray
                // cannot resolve and answers with Resources.NotFoundException.
                filesResourceId        = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", 0);
                titlesResourceId       = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", 0);
                descriptionsResourceId = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                trackTypesResourceId   = intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                filename          = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;
                // A null filename passes this test, so SAVE_AFTER_EXPANDING is still read;
                // savePlaylist then rejects the null name with ERROR_SAVING.
                if (!("".equals(filename))) {
                    saveAfterExpanding = intent.getBooleanExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send beacon/signal to the consumer application
                    broadcastError(null, rawPlaylist.getId());
                    return;
                } else if (rawPlaylist != null) {
                    resources = getResources();
                    if (resources != null) {
                        // Expand the raw playlist
                        expander = new PlaylistExpander(rawPlaylist.getId(), rawPlaylist.getItems());
                        if (expander != null) {
                            String [] files = resources.getStringArray(filesResourceId);
                            String [] titles = resources.getStringArray(titlesResourceId);
                            String [] descriptions = resources.getStringArray(descriptionsResourceId);
                            String [] trackTypes = resources.getStringArray(trackTypesResourceId);
                            // build() runs while the expander is reachable through the field, so a
                            // CANCEL arriving meanwhile can stop it and the check below reports
                            // CANCELLED_EXPANDING.
                            playlist = expander.setLoadMode(rawPlaylist.getLoadMode())
                                    .setPlaylistMode(rawPlaylist.getPlaylistMode())
                                    .setRepeatMode(rawPlaylist.getRepeatMode())
                                    .setOwner(rawPlaylist.getOwner())
                                    .withTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send beacon/signal to the consumer application
                    broadcastError(null, playlistId);
                    return;
                }

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Send beacon/signal to the consumer application
                    broadcastError(null, playlistId);
                    return;
                }

                // Playlist expansion was successful so continue further
                setStatus(PlaylistStatus.EXPANDED);

                // The expanded playlist replaces the raw one in currentPlaylist, so a later EXPAND
                // starts from the expanded version and a later SAVE writes it.
                Intent localIntent = new Intent();
                localIntent.setAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                // Do not override any categories present in the Intent
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Make the playlist available on the service's static field/property
                Audio58348_PlaylistManager.setCurrentPlaylist(playlist);
                // Add additional data needed by the consumer application
                localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                sendBroadcast(localIntent);

                // The save runs after PLAYLIST_EXPANDED has been sent, so the consumer sees that
                // broadcast first and PLAYLIST_SAVED or an ERROR broadcast after it.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Use the static field/property to retrieve the playlist currently
                // in memory and save it to the specified file.
                playlist = Audio58348_PlaylistManager.getCurrentPlaylist();
                filename = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME");

                // SAVE writes whatever currentPlaylist holds now, raw or expanded; a null playlist
                // or filename gives ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand().
                return;
            }
        }
    }

    /**
     * Runs on the main thread for every start request before the intent is queued; super still
     * queues the CANCEL intent, which onHandleIntent ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Cancellation is handled here on the main thread, so that it takes
        // effect while onHandleIntent() is still busy on the worker thread.
        if ((intent != null) && ("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;

            // Stop the running file and expander tasks
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    //
    // Constants
    //
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;   // 24 hours

    //
    // Internal methods of this service
    //

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist;

        playlist = null;

        // Try loading from disk
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not add to
                // its age.
                long timeRightWhenToCheckAge = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled()) {
                    // Loading cancelled therefore return no playlist
                    return playlist;
                }
                // A failure without an exception returns no playlist with ERROR_LOADING.
                if (playlistFile.hasFailed()) {
                    // Loading did not succeed although no exception was thrown,
                    // therefore return no playlist
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }

                // File loading completed successfully
                long fileAgeMillisecs = timeRightWhenToCheckAge - playlistFile.timestamp;
                // Fresh unless a positive maximum age is given and the file is older
                // than that or dated in the future:
                if ((maxAgeMillisecs <= 0) || ((fileAgeMillisecs >= 0) && (!(fileAgeMillisecs > maxAgeMillisecs)))) {
                    // Only a fresh file becomes a playlist. With the 24-hour default of 86400000
                    // ms, a file stamped 25 hours ago has age 90000000 and is STALE; one stamped 1
                    // ms in the future has age -1 and is STALE too; a maximum age of 0 or less
                    // accepts any timestamp.
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so this more specific handler must stay
                // first for NOT_FOUND to be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return Audio58348_PlaylistManager.currentPlaylist;
    }

    /**
     * Written on the worker thread and read by any caller without synchronisation; being static,
     * it outlives the service instance.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Audio58348_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // No playlist or a null or empty filename fails before any file object is made.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Send beacon/signal to the consumer application
            broadcastError(filename, null);
            return;
        } else {
            setStatus(PlaylistStatus.SAVING);
        }

        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }

        try {
            // On success the status becomes SAVED before PLAYLIST_SAVED is sent; an IOException
            // falls through to ERROR_SAVING.
            playlistFile.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            // Broadcast to the consumer application that the playlist has been saved to disk
            Intent localIntent = new Intent();
            localIntent.setAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_SAVED");
            // Do not override any categories present in the Intent
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Add additional data needed by the consumer application
            localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);

            sendBroadcast(localIntent);

            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // Send beacon/signal to the consumer application
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status)
    {
        // The field is set first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read
        // status.name() from it.
        this.status = status;

        // Save the status to persistent application storage for use by any
        // consuming applications.
        SharedPreferences.Editor editor;
        // commit writes synchronously, so readStatus sees the new value once this returns.
        SharedPreferences pref = getSharedPreferences("com.torvavel.templeprayers.Audio58348.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sent for every failure and cancellation; FILENAME and PLAYLIST_ID are added only when known,
     * so receivers must allow them to be absent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // The consumer application expects a beacon/signal if the status is anything but
        // success.
        Intent localIntent = new Intent();
        localIntent.setAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.ERROR");
        // Do not override any categories present in the Intent
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add additional data needed by the consumer application
        localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            localIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(localIntent);
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any context
     * without a running instance and report the last value after the service stops.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (Audio58348_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = Audio58348_PlaylistManager.readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = Audio58348_PlaylistManager.readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    private static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref;
        String s;

        pref = contextWrapper.getSharedPreferences("com.torvavel.templeprayers.Audio58348.PlaylistManager", MODE_PRIVATE);
        // Without a stored value the result is UNKNOWN. A stored string naming no PlaylistStatus
        // constant makes valueOf throw IllegalArgumentException.
        if ((pref != null) && pref.contains("STATUS")) {
            // The stored status, UNKNOWN if none was stored
            s = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(s);
        }

        return result;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Cancel unfinished tasks, except a save in progress

        if (status != PlaylistStatus.SAVING) {
            // A save in progress is left running; any other pending or running file task is marked
            // cancelled.
            if ((playlistFile != null) && ((playlistFile.isPending()) || (playlistFile.isRunning()))) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status.
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }

        super.onDestroy();
    }
}
