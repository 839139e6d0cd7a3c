/*
 * Runs one background IntentService that loads, expands and saves one Playlist held in a static
 * field for the whole process. Each outcome goes out as a broadcast, and progress is kept as a
 * status name in private SharedPreferences. onHandleIntent handles queued intents one at a time on
 * the worker thread. LOAD reads a PlaylistFile into the static field. EXPAND rebuilds that stored
 * playlist through a PlaylistExpander, using default tracks from string-array resources, and may
 * then save it. SAVE writes the stored playlist. CANCEL is acted on at once in onStartCommand,
 * where it sets a volatile flag and cancels the current file or expander task. EXPAND and SAVE
 * therefore need a LOAD or setPlaylist call to come first.
 */
package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;


public class Audio58350_PlaylistManager extends IntentService {
    /**
     * Set by a CANCEL intent and never reset by this class, so for the rest of this instance a
     * LOAD reports CANCELLED_LOADING and an EXPAND returns early.
     */
    private volatile boolean cancelled = false;
    /**
     * The PlaylistFile task now loading or saving. It is volatile because onStartCommand and
     * onDestroy, on the main thread, mark it CANCELLED while the worker thread uses it.
     */
    private volatile PlaylistFile file;
    /**
     * The expander of the current EXPAND. It is volatile for the same cross-thread cancel as file.
     */
    private volatile PlaylistExpander expander;
    /**
     * Last status set in this instance. It mirrors the persisted value, and broadcastError and the
     * NOT_LOADED broadcast report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared playlist. LOAD and EXPAND write it on success, and setPlaylist writes it directly.
     * EXPAND and SAVE read it.
     */
    private static Playlist playlist = null;

    /**
     * Names the file to read for LOAD and the file to write for SAVE, or for EXPAND with saving.
     * It is echoed in the LOADED, NOT_LOADED, SAVED and ERROR broadcasts.
     */
    public static final String EXTRA_FILENAME =
            "com.torvavel.templeprayers.PlaylistManager.extra.FILENAME";
    /**
     * This and the next three extras are int ids of string-array resources. A missing extra gives
     * 0, which Resources.getStringArray rejects with NotFoundException, so EXPAND needs all four.
     */
    public static final String EXTRA_DEFAULT_FILES =
            "com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DEFAULT_TITLES =
            "com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DEFAULT_DESCRIPTIONS =
            "com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_DEFAULT_TRACK_TYPES =
            "com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Maximum file age for LOAD, in milliseconds. It defaults to DateUtils.DAY_IN_MILLIS, and zero
     * or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Holds a PlaylistStatus name, sent in NOT_LOADED and ERROR broadcasts so receivers can tell
     * why.
     */
    public static final String EXTRA_STATUS =
            "com.torvavel.templeprayers.PlaylistManager.extra.STATUS";
    /**
     * Sent in EXPANDED broadcasts and, when known, in ERROR broadcasts.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Boolean, false when absent. With a non-empty EXTRA_FILENAME it makes EXPAND save its result.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Action strings carry the class's own segment, so intents for this service differ from those
     * for the other manager class.
     */
    public static final String INTENT_ACTION_EXPAND =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.action.EXPAND";
    public static final String INTENT_ACTION_LOAD =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.action.LOAD";
    public static final String INTENT_ACTION_SAVE =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand, and ignored in onHandleIntent.
     */
    public static final String INTENT_ACTION_CANCEL =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.action.CANCEL";

    // This broadcast carries the com.torvavel.templeprayers.PlaylistManager.extra.FILENAME extra
    // naming the file the playlist was loaded from.
    public static final String
        INTENT_ACTION_BROADCAST_PLAYLIST_LOADED =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Carries EXTRA_STATUS and EXTRA_FILENAME. The status is STALE, NOT_FOUND or ERROR_LOADING, or
     * FRESH if the file gave no playlist.
     */
    public static final String INTENT_ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Carries EXTRA_PLAYLIST_ID of the expanded playlist.
     */
    public static final String
        INTENT_ACTION_BROADCAST_PLAYLIST_EXPANDED =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Carries EXTRA_FILENAME of the written file.
     */
    public static final String
        INTENT_ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS: CANCELLED_LOADING, ERROR_LOADING, CANCELLED_EXPANDING, ERROR_EXPANDING
     * or ERROR_SAVING. A filename or playlist id is added when one is known.
     */
    public static final String
        INTENT_ACTION_BROADCAST_ERROR =
            "com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.ERROR";


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio58350_PlaylistManager() {
        super("Audio58350_PlaylistManager");
    }

    /**
     * Null until a successful LOAD, a successful EXPAND, or setPlaylist stores a playlist.
     */
    static Playlist getPlaylist() {
        return playlist;
    }
    /**
     * Returns null unless the file opened and is young enough. The status set here (FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING) is what the caller reports. If open ends failed without
     * throwing, it is ERROR_LOADING too.
     */
    private Playlist loadPlaylist(String filename, long expiration) {
        // Local result that shadows the static field. onHandleIntent publishes it only after its
        // cancellation check.
        Playlist playlist = null;
        // Stored in the field before load starts so that a CANCEL arriving mid-load can mark this
        // task.
        this.file = new PlaylistFile();
        if (this.file != null) {
            try {
                // Time is taken before load, so the age is measured from the start of the request.
                long currentTime = System.currentTimeMillis();
                this.file.load(this, filename);
                // The file's modification time is now known, so check whether
                // it is older than expiration:
                if (! this.file.isCancelled() && ! this.file.hasFailed()) {
                    // Example: with expiration 86,400,000 and a timestamp 3,600,000 earlier, diff
                    // is 3,600,000, giving FRESH. A diff of 90,000,000 gives STALE. A negative
                    // diff (timestamp later than currentTime) also gives STALE unless expiration
                    // <= 0.
                    long diff = currentTime - this.file.timestamp;
                    if (expiration <= 0 || (diff >= 0 && diff <= expiration)) {
                        playlist = this.file.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.file.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                // We will fall through and return playlist (== null)
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                // We will fall through and return playlist (== null)
            }
        }
        return playlist;
    }
    /**
     * Lets other code supply the playlist that EXPAND and SAVE act on without a LOAD.
     */
    static void setPlaylist(Playlist playlist) {
        Audio58350_PlaylistManager.playlist = playlist;
    }
    /**
     * Sends SAVED and returns on success. A null playlist, a null or empty filename, or an
     * IOException from save all fall through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again because EXPAND arrives here with EXPANDED. onDestroy checks for SAVING so
            // it leaves a running save alone.
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces the field so onDestroy and CANCEL see the save task, not an earlier load.
            this.file = new PlaylistFile(playlist);
            if (this.file == null) {
                return;
            }
            try {
                this.file.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(intent);
                // Skips the error tail below.
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // If we made it to here, my friend, we have ourselves an (snicker) ERROR_SAVING...:
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        // A null filename is left out of the broadcast.
        this.broadcastError(filename, null);
    }
    /**
     * commit() writes synchronously, so a getStatus call from another component right after this
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // getStatus must build this same name, or it will read a different preferences file.
        SharedPreferences prefs = this.getSharedPreferences(
                'c' + "o" + 'm' + "." + "daily.templeprayers" + "." + 'A' + 'u' + 'd' + 'i' + "o"+'5'+'8'+'3'+'5'+'0'+'.'+"Playlist"+'M'+'a'+'n'+'a'+'g'+'e'+'r'
                , MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    /**
     * Reports this.status, so each caller sets the error status before calling.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.sendBroadcast(intent);

    }
    /**
     * These checks read the persisted status, not the instance field. They work from any
     * ContextWrapper, even with no service instance alive.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
    /**
     * Returns UNKNOWN when no STATUS key is stored. valueOf throws IllegalArgumentException if the
     * stored text names no PlaylistStatus constant.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                'c' + "o" + 'm' + "." + "daily.templeprayers" + "." + 'A' + 'u' + 'd' + 'i' + "o"+'5'+'8'+'3'+'5'+'0'+'.'+"Playlist"+'M'+'a'+'n'+'a'+'g'+'e'+'r'
                , MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running file task is cancelled unless a save is in progress. An active expander
     * is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING
                && this.file != null && (this.file.isPending() || this.file.isRunning())) {
            this.file.state = TaskState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time in arrival order. The
     * static playlist carries state from one intent to the next.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // We are already running on a separate worker thread...
        if (intent != null) {
            final String action = intent.getAction();
            if (INTENT_ACTION_LOAD.equals(action)) {
                // Persisted first so isLoadingOrExpanding is true for the whole load.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // The default DateUtils.DAY_IN_MILLIS is 86,400,000 ms.
                long expiration = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DateUtils.DAY_IN_MILLIS);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist loaded = this.loadPlaylist(filename, expiration);
                    // If this has been cancelled, report the cancellation instead of the result
                    if (! this.cancelled
                            && ( this.file == null || ! this.file.isCancelled() )
                            && ( this.expander == null || ! this.expander.isCancelled() ))
                    {
                        // Only a non-null result replaces the shared playlist. A null result
                        // leaves the previous one in place.
                        if (loaded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(INTENT_ACTION_BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers calling getPlaylist get
                            // the new playlist.
                            Audio58350_PlaylistManager.playlist = loaded; 
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(INTENT_ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Overrides whatever status loadPlaylist set, since cancellation wins over
                        // the load result.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if (INTENT_ACTION_EXPAND.equals(action)) {
                // Persisted first so isExpanding and the related checks are true during the build.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Read once into a local. A setPlaylist call after this point does not change this
                // run's input.
                Playlist partial = Audio58350_PlaylistManager.playlist;
                if (partial != null) {
                    String unexpandedPlaylistId =
                            partial.getId();
                    int defaultFilesResId = intent
                            .getIntExtra(EXTRA_DEFAULT_FILES, 0);
                    int defaultTitlesResId = intent
                            .getIntExtra(EXTRA_DEFAULT_TITLES, 0);
                    int defaultDescriptionsResId = intent.getIntExtra(
                            EXTRA_DEFAULT_DESCRIPTIONS, 0);
                    int defaultTrackTypesResId = intent.getIntExtra(
                            EXTRA_DEFAULT_TRACK_TYPES, 0);
                    String saveToFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs EXTRA_SAVE_AFTER_EXPANDING set to true and a filename that is
                    // not empty.
                    boolean willBeSaving = (! "".equals(saveToFilename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL seen before the expander exists ends the request here, with the
                    // partial playlist's id.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, partial.getId());
                        return;
                    }
                    else if (partial != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Assigned to the field before the build so a CANCEL during the
                            // resource lookups or build can reach expander.cancel().
                            this.expander = new PlaylistExpander(
                                    partial.getId(), partial.getItems());
                            if (this.expander != null) {
                                String[] defaultFiles = resources
                                        .getStringArray(defaultFilesResId);
                                String[] defaultTitles = resources
                                        .getStringArray(defaultTitlesResId);
                                String[] defaultDescriptions = resources
                                        .getStringArray(defaultDescriptionsResId);
                                String[] defaultTrackTypes = resources
                                        .getStringArray(defaultTrackTypesResId);
                                // The builder carries over the load, playlist and repeat modes and
                                // the owner from the partial playlist, then adds the four default
                                // arrays.
                                playlist = this.expander
                                        .setLoadMode(partial.getLoadMode())
                                        .setPlaylistMode(partial.getPlaylistMode())
                                        .setRepeatMode(partial.getRepeatMode())
                                        .setOwner(partial.getOwner())
                                        .withTracks(defaultFiles
                                                , defaultTitles
                                                , defaultDescriptions
                                                , defaultTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancelled build is reported as
                    // CANCELLED_EXPANDING even if build returned a playlist. The shared playlist
                    // then stays unexpanded.
                    if (this.expander != null && this.expander.isCancelled()) {
                        // It has been CANCELLED...
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, unexpandedPlaylistId);
                    }
                    else if (playlist != null) {
                        // We're EXPANDED now...
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(INTENT_ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast and before any
                            // save, so SAVE and getPlaylist see the expanded version.
                            Audio58350_PlaylistManager.playlist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            this.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // before SAVED or ERROR.
                        if (willBeSaving)
                            this.savePlaylist(playlist, saveToFilename);
                    }
                    else {
                        // Not cancelled, but no expanded playlist either
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, unexpandedPlaylistId);
                    }
                }
                else {
                    // If partial (== playlist) is actually null, then we're
                    // neither EXPANDING nor EXPANDED
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // There is no playlist, so no id is reported.
                    this.broadcastError(null, null);
                }
            }
            else if (INTENT_ACTION_SAVE.equals(action)) {
                // Saves whatever the shared playlist holds. A null playlist or a missing filename
                // ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(Audio58350_PlaylistManager.playlist, filename);
            }
            else if (INTENT_ACTION_CANCEL.equals(action)) {
                // This is already taken care of in onStartCommand.
            }
        }
    }

    // This will be run if AT ANY TIME, while the service is running,
    // another Intent is passed to startService.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start request before it is queued, so CANCEL takes
        // effect while earlier work is still running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
               if (INTENT_ACTION_CANCEL.equals(action)) {
                // The worker checks this flag after a load and before an expand.
                this.cancelled = true;
                if (this.file != null)
                    this.file.state = TaskState.CANCELLED;
                if (this.expander != null)
                    this.expander.cancel();
                // Stopping the service runs onDestroy, which cancels any task still pending or
                // running.
                this.stopSelf();
            }
        }
        // super still queues the intent, CANCEL included. onHandleIntent does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);

    }
}
