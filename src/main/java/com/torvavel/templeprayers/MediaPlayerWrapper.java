/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle in the state field, checking most calls
 * against PlayerCommand.isAllowed(state) and throwing IllegalStateException when a command is not
 * allowed. Three forwarder objects, made once in the constructor, are attached to each new
 * MediaPlayer; they update state on prepared, completion and error events and then hand the event
 * on to the listener fields. For http, https and rtsp paths the wrapper keeps its own position
 * estimate in seekOffset and pauseStartTime, which getCurrentPosition uses while the player
 * reports 0. recreate swaps in a fresh player, and release drops the player entirely.
 */
package com.torvavel.templeprayers;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The MediaPlayerWrapper exposes methods that correspond to
 * the methods available in the Android MediaPlayer class.
 */
public final class MediaPlayerWrapper {

    /* Reference to the controller of this wrapper. */
    PlayerController controller;
    /* Reference to the callback of this wrapper. */
    private PlayerCallback playerCallback;
    /* Reference to the DataSourceCallback of this wrapper. */
    private DataSourceCallback dataSourceCallback;
    /* Listener notified after the wrapper handles onPrepared. */
    MediaPlayer.OnPreparedListener preparedListener;
    /* Listener notified after the wrapper handles onCompletion. */
    MediaPlayer.OnCompletionListener completionListener;
    /**
     * Its boolean result is returned from ErrorForwarder.onError; when this is null, false is
     * returned instead.
     */
    MediaPlayer.OnErrorListener errorListener;
    /**
     * This and infoListener are attached to the player only by recreate, not by the constructor.
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    MediaPlayer.OnInfoListener infoListener;
    /* These listener are just forwarded to the underlying player for now. */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    /* Type of data source that this wrapper is or is about to be using. */
    DataSourceType sourceType = DataSourceType.NONE;
    /* Path or url of this player. Only set when setDataSource(String)
    * succeeds. */
    String dataSourcePath = "";

    /**
     * Wall-clock time in milliseconds from which unreported streaming playback is counted; 0 means
     * the estimate's clock is stopped.
     */
    long pauseStartTime;
    /**
     * Estimated streaming position in milliseconds, set by seekTo and advanced by pause.
     */
    long seekOffset;

    /**
     * True from a remote setDataSource until the player first reports a non-zero position;
     * getCurrentPosition then clears it for good.
     */
    boolean isStreamingSource;


    /**
     * Wrapped MediaPlayer instance.
     */
    MediaPlayer player;

    /**
     * volatile, so each write is visible to later reads on any thread.
     */
    volatile MediaPlayerState state;

    /**
     * Last command whose shouldRecord() is true, including commands that were then rejected.
     */
    volatile PlayerCommand lastCommand;

    /* A MediaPlayer listener that forwards its received
     * events to the top level */
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    /* A MediaPlayer listener that forwards its received
     * events to the top level */
    private MediaPlayer.OnCompletionListener internalCompletionListener;

    /**
     * The forwarders are kept in fields so that recreate can attach the same instances to each new
     * player.
     */
    private MediaPlayer.OnErrorListener internalErrorListener;

    MediaPlayerWrapper() {
        super();

        this.player = new MediaPlayer();

        this.state = MediaPlayerState.IDLE;
        this.lastCommand = PlayerCommand.NONE;

        this.internalPreparedListener = new PreparedForwarder(this);
        this.internalCompletionListener = new CompletionForwarder(this);
        this.internalErrorListener = new ErrorForwarder(this);

        // These three attachments are what keep state in step with the player's prepared,
        // completion and error events.
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
    }

    private boolean isPreparing() {
        return this.state == MediaPlayerState.PREPARING;
    }


    public void recreate() {

        // A player that is still preparing is released on a separate thread, so this call does not
        // wait for it. Otherwise it is released here, and the null check covers a wrapper already
        // released.
        if (this.isPreparing()) {
            new Thread(new ReleaseRunnable(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }

        // The new player starts IDLE with no source, so sourceType and dataSourcePath are cleared
        // to match.
        this.player = new MediaPlayer();
        this.setState(MediaPlayerState.IDLE);
        this.lastCommand = PlayerCommand.NONE;

        if (this.dataSourceCallback != null) {
            /* No notification is sent to the callback. */
            DataSourceCallback callback = this.dataSourceCallback;
            PlayerCommand command = PlayerCommand.NONE;
        }

        this.sourceType = DataSourceType.NONE;
        this.dataSourcePath = "";

        // Listeners belong to the discarded player and must be set again; the optional ones are
        // set only when present.
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);

        if (this.bufferingListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        }
    }

    public void setVolume(final float leftVolume, final float rightVolume) {

        this.updateCommand(PlayerCommand.SET_VOLUME);
        // The check uses the current state; in a disallowed state the player is not touched and
        // IllegalStateException is thrown.
        if (this.isCommandAllowed(PlayerCommand.SET_VOLUME)) {
            this.player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public void seekTo(final int seekPosition) {
        this.updateCommand(PlayerCommand.SEEK_TO);
        if (this.isCommandAllowed(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(seekPosition);
            // For a streaming source the estimate restarts at the target. For example,
            // seekTo(30000) while STARTED at time 1000 sets seekOffset 30000 and pauseStartTime
            // 1000; in any other state the clock stays stopped at 0.
            if (this.isStreamingSource) {
                this.seekOffset = seekPosition;
                this.pauseStartTime = this.state == MediaPlayerState.STARTED
                        ? System.currentTimeMillis() : 0;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Each public command calls this before its state check, so lastCommand reflects the call even
     * when the check then rejects it.
     */
    final void updateCommand(final PlayerCommand command) {
        if (command.shouldRecord()) {
            this.lastCommand = command;
        }
        if (this.dataSourceCallback != null) {
            /* No notification is sent to the callback. */
            DataSourceCallback callback = this.dataSourceCallback;
        }
    }

    /**
     * Sets the state of this wrapper if it differs from the current one.
     * @param aState the new state of the wrapped player
     */
    final void setState(final MediaPlayerState aState) {
        if (aState != this.state) {
            if (this.playerCallback != null) {
                /* No notification is sent to the callback. */
                PlayerCallback callback = this.playerCallback;
            }
            this.state = aState;
        }
    }

    public void setDataSource(final String pathOrUrl) throws IOException {

        this.updateCommand(PlayerCommand.SET_DATA_SOURCE);
        // Only an IDLE wrapper accepts a data source; reset and recreate return it to IDLE.
        if (this.state != MediaPlayerState.IDLE) {
            throw new IllegalStateException();
        }

        try {
            this.player.setDataSource(pathOrUrl);
            // Type and path are recorded only after the player accepted the source, so a failed
            // call keeps the previous values.
            this.sourceType = DataSourceType.PATH_OR_URL;
            this.dataSourcePath = pathOrUrl;
            this.setState(MediaPlayerState.INITIALIZED);
            // This must follow setState(INITIALIZED): isRemoteSource needs a playable state and
            // PATH_OR_URL, so computed earlier it would give false.
            this.isStreamingSource = isRemoteSource();
        } catch (IllegalArgumentException ex) {
            // Each failure moves the wrapper to ERROR before the same exception is rethrown.
            this.setState(MediaPlayerState.ERROR);
            throw ex;
        } catch (IllegalStateException ex) {
            this.setState(MediaPlayerState.ERROR);
            throw ex;
        } catch (IOException ex) {
            this.setState(MediaPlayerState.ERROR);
            throw ex;
        }
    }

    public void setLooping(final boolean isLooping) {
        this.updateCommand(PlayerCommand.SET_LOOPING);
        if (this.isCommandAllowed(PlayerCommand.SET_LOOPING)) {
            this.player.setLooping(isLooping);
        } else {
            throw new IllegalStateException();
        }
    }

    public boolean isPlayable() {
        // Calling isPlaying here also passes IS_PLAYING through updateCommand.
        return this.isPlaying() || this.isPaused()
                || this.state == MediaPlayerState.INITIALIZED
                || this.state == MediaPlayerState.PREPARING
                || this.state == MediaPlayerState.PREPARED
                || this.state == MediaPlayerState.PLAYBACK_COMPLETED;
    }

    public boolean isCommandAllowed(final PlayerCommand cmd) {
        return cmd.isAllowed(this.state);
    }

    public boolean isRemoteSource() {

        boolean remoteSource;

        /*
         * The data source path/url is set only when the source type is PATH_OR_URL.
         * In other cases the result of this method is false.
         */
        if (this.isPlayable() && this.sourceType == DataSourceType.PATH_OR_URL) {

            remoteSource = this.dataSourcePath != null && (
                    this.dataSourcePath.length() > 4
                            && MediaPlayerWrapper.HTTP.equalsIgnoreCase(
                            this.dataSourcePath.substring(0, 5))
                            || this.dataSourcePath.length() > 5
                            && MediaPlayerWrapper.HTTPS.equalsIgnoreCase(
                            this.dataSourcePath.substring(0, 6))
                            || this.dataSourcePath.length() > 4
                            && MediaPlayerWrapper.RTSP.equalsIgnoreCase(
                            this.dataSourcePath.substring(0, 5)));
        } else {
            remoteSource = false;
        }
        return remoteSource;
    }

    public boolean isPlaying() {
        this.updateCommand(PlayerCommand.IS_PLAYING);
        // Outside the allowed states this answers false without asking the player.
        return this.isCommandAllowed(PlayerCommand.IS_PLAYING)
                ? this.player.isPlaying()
                : false;
    }

    public boolean isPaused() {
        return this.state == MediaPlayerState.PAUSED;
    }

    public void pause() {
        this.updateCommand(PlayerCommand.PAUSE);
        if (this.isCommandAllowed(PlayerCommand.PAUSE)) {
            this.player.pause();
            // Folds elapsed streaming time into the offset and stops the clock. Continuing the
            // seekTo example, a pause at time 8000 gives seekOffset 37000 and pauseStartTime 0.
            if (this.isStreamingSource) {
                if (this.pauseStartTime > 0) {
                    this.seekOffset += (System.currentTimeMillis()
                            - this.pauseStartTime);
                    this.pauseStartTime = 0;
                }
            }
            this.setState(MediaPlayerState.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    public void reset() {
        // There is no allowed-state check here: reset always calls the player and always ends in
        // IDLE.
        this.updateCommand(PlayerCommand.RESET);
        this.player.reset();
        // The estimate is cleared only while streaming is still flagged.
        if (this.isStreamingSource) {
            this.pauseStartTime = 0;
            this.seekOffset = 0;
        }
        this.setState(MediaPlayerState.IDLE);
    }

    public synchronized void release() {

        // Read before setState(RELEASING), which would make isPreparing() return false.
        final boolean isPreparing = this.isPreparing();
        this.updateCommand(PlayerCommand.RELEASE);

        this.setState(MediaPlayerState.RELEASING);

        // This is the same split as in recreate: a preparing player is released on its own thread.
        if (isPreparing) {
            new Thread(
                    new ReleaseRunnable(this.player)).start();
        } else {
            this.player.release();
        }

        this.setState(MediaPlayerState.RELEASED);

        // recreate checks for this null and builds a new player.
        this.player = null;
    }

    public int getCurrentPosition() {

        int position;

        this.updateCommand(PlayerCommand.GET_CURRENT_POSITION);

        if (this.isCommandAllowed(PlayerCommand.GET_CURRENT_POSITION)) {

            // For streaming, a 0 from the player is replaced by seekOffset plus any running time.
            // For example, seekOffset 30000, pauseStartTime 1000 and a current time of 6000 give
            // 35000.
            if (this.isStreamingSource) {

                position = this.player.getCurrentPosition();
                if (position == 0) {
                    if (this.seekOffset > 0 || this.pauseStartTime > 0) {
                        position = (int) (this.seekOffset
                                + (this.pauseStartTime > 0
                                ? (System.currentTimeMillis() - this.pauseStartTime)
                                : 0));
                    }
                } else {
                    // A non-zero reading means the player tracks position itself, so the estimate
                    // is dropped and streaming is unflagged. seekTo, pause and reset then skip
                    // their streaming steps.
                    this.seekOffset = 0;
                    this.pauseStartTime = 0;
                    this.isStreamingSource = false;
                }
            } else {
                position = this.player.getCurrentPosition();
            }

        } else {
            // Disallowed states report 0 instead of throwing.
            position = 0;
        }
        return position;
    }

    /**
     * String HTTP: "http:".
     */
    private static final String HTTP = "http:";
    /**
     * String HTTPS: "https:".
     */
    private static final String HTTPS = "https:";
    /**
     * String RTSP: "rtsp:".
     */
    private static final String RTSP = "rtsp:";

}
