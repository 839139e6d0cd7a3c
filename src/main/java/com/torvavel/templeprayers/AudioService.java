/*
 * Runs playback around one MediaPlayerWrapper as both a bound and a started service. Pages bind it
 * to hand over a Playlist and read state, then send action intents that onStartCommand turns into
 * play, pause, stop, next or previous. play opens the track's asset or URI and prepares it
 * asynchronously. The prepared callback then starts the track, the completion callback asks the
 * playlist for the next index, and errors end in fail. Every state, track and text change goes out
 * as a broadcast and is mirrored into the playlist, so the service, the playlist and the pages
 * agree on what is playing.
 */
package com.torvavel.templeprayers;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist that a page hands it, through a MediaPlayerWrapper. Pages bind
 * it for its state and start it with the intents of getPlayAction() and the other action
 * getters; it reports each change by broadcast. When a track ends it moves on as the playlist's
 * repeat and shuffle modes say.
 */
public class AudioService extends Service {

	/**
	 * Prefix shared by the actions, broadcasts and extras; senders and receivers must build the
	 * same strings.
	 */
	private static final String PREFIX = "com.torvavel.templeprayers.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

	private MediaPlayerWrapper wrapper;
	private Playlist playlist;
	/**
	 * The track last handed to the player; it stays set after stop and fail, so syncPlaylist and
	 * the error message can still use it.
	 */
	private AudioItem currentItem;
	/**
	 * Service-level state, separate from the wrapper's MediaPlayerState; setState keeps it and the
	 * playlist's copy in step.
	 */
	private PlayerState state = PlayerState.Stopped;
	private String nowPlayingText = "";
	/** Set once a track has been started; until then the service is idle. */
	private boolean started;

	@Override
	public void onCreate() {
		super.onCreate();
		wrapper = new MediaPlayerWrapper();
		wrapper.preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Follows prepareAsync in play, so start runs on a player that has finished
				// preparing.
				start();
			}
		};
		wrapper.completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When no playlist is set or it reports no next track, playback stops instead of
				// resting on the finished track.
				if (playlist != null && playlist.next(AdvanceReason.COMPLETED)) {
					play(playlist.getCurrentIndex());
				} else {
					stop();
				}
			}
		};
		// Returning true keeps MediaPlayer from also reporting a completion.
		wrapper.errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				fail();
				return true;
			}
		};
		wrapper.seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED")
						.putExtra(PREFIX + "extra.SEEK_POSITION", getPosition()));
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent matches no action and falls straight through to the return.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			// Without a TRACK_INDEX extra, the playlist's current index is used, or 0 when no
			// playlist is set; play then ignores the call if there is no playlist.
			int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX",
					playlist != null ? playlist.getCurrentIndex() : 0);
			// Resumes instead of reloading only when paused on that same index and the item there
			// is still the one loaded. For example, if a new playlist holds a different track at
			// index 2, index 2 is reloaded from the start.
			if (state == PlayerState.Paused && playlist != null && playlist.isCurrentIndex(index)
					&& AudioItem.isSame(currentItem, playlist.getItem(index))) {
				start();
			} else {
				play(index);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			// A pause is applied only while the player is actually playing, so a pause during
			// preparing leaves the state unchanged.
			if (wrapper.isPlaying()) {
				wrapper.pause();
				setState(PlayerState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// Passes MANUAL rather than COMPLETED, so the playlist can tell a skip from a track
			// ending; when next returns false, nothing changes.
			if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		}
		// NOT_STICKY means that if the process is killed, the system does not recreate the service
		// to redeliver a lost command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releases the native player, so the wrapper must not be used after this.
		wrapper.release();
		super.onDestroy();
	}

	/** Loads the playlist's track at index and prepares it; it starts once prepared. */
	private void play(int index) {
		// An unset playlist or an out-of-range index makes the whole call a no-op, with no state
		// change or broadcast.
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		// This is set before loading, so isIdle turns false even if this track then fails.
		started = true;
		setState(PlayerState.Preparing);
		setNowPlayingText(currentItem.getTitle());
		broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
		// The player is rebuilt before a source is set, because MediaPlayer accepts setDataSource
		// only in its idle state.
		wrapper.recreate();
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				// Asset URIs are relative to the playlist folder: folder "prayers" and URI "a.mp3"
				// open "prayers/a.mp3", and an empty folder opens the URI as is.
				String path = folder.length() > 0 ? folder + "/" + currentItem.getUri() : currentItem.getUri();
				AssetFileDescriptor afd = getAssets().openFd(path);
				try {
					// An asset can sit inside the APK, so the descriptor's offset and length
					// select just that track's bytes.
					wrapper.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// The descriptor is closed once setDataSource has returned, which MediaPlayer
					// permits.
					afd.close();
				}
				// The player was fed directly rather than through the wrapper's setDataSource, so
				// the wrapper's source type and state are set by hand here.
				wrapper.sourceType = DataSourceType.FILE_DESCRIPTOR;
				wrapper.setState(MediaPlayerState.INITIALIZED);
			} else {
				wrapper.setDataSource(currentItem.getUri());
			}
			wrapper.setState(MediaPlayerState.PREPARING);
			wrapper.player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail();
		}
	}

	/** Starts the prepared or paused track. */
	private void start() {
		// Reached from the prepared callback and from a paused resume in onStartCommand; both
		// leave the player in a state where start is valid.
		wrapper.player.start();
		wrapper.setState(MediaPlayerState.STARTED);
		setState(PlayerState.Playing);
	}

	private void stop() {
		wrapper.reset();
		setState(PlayerState.Stopped);
		setNowPlayingText("");
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", nowPlayingText));
	}

	/** The current track could not be played: the player stops and the pages get a message. */
	private void fail() {
		// The title is read before the reset so the message names the failed track; an unset item
		// gives an empty name.
		String title = currentItem != null ? currentItem.getTitle() : "";
		wrapper.reset();
		setState(PlayerState.Stopped);
		broadcast(new Intent(PREFIX + "broadcast.ERROR")
				.putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.unable_to_play_track, title)));
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		// PLAYER_TYPE is always 0 here, and CURRENT_ITEM carries the parcelable item, or null
		// before any track has been loaded.
		broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED")
				.putExtra(PREFIX + "extra.STATE", newState.name())
				.putExtra(PREFIX + "extra.PLAYER_TYPE", 0)
				.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem));
	}

	private void broadcast(Intent intent) {
		// Because the intent carries CATEGORY_DEFAULT, a receiver's filter must list that category
		// to match these broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Only stores the reference; syncPlaylist is what pushes the player's index and state into it.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist just set in step with the service: it marks the track being played, if
	 * it holds it, and takes the player's state.
	 */
	public void syncPlaylist() {
		if (playlist != null) {
			// The index is marked only while something is loaded. After a stop, the new playlist
			// keeps its own index, so an indexOf result of 3 is ignored when the state is Stopped.
			int index = currentItem != null ? playlist.indexOf(currentItem) : -1;
			if (index != -1 && state != PlayerState.Stopped) {
				playlist.setCurrentIndex(index);
			}
			playlist.setPlayerState(state);
		}
	}

	/**
	 * Whether playback resumes by itself after an interruption; the pages only turn it off, and
	 * the service resumes nothing by itself.
	 */
	public void setAutoResume(boolean autoResume) {
	}

	/** How remote tracks are played; the service streams them in either mode. */
	public void setPlayMode(StreamMode mode) {
	}

	public PlayerState getState() {
		return state;
	}

	/** No track has been started since the service was created. */
	public boolean isIdle() {
		return !started;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	public boolean isPlaying() {
		return wrapper.isPlaying();
	}

	public boolean isPaused() {
		return wrapper.isPaused();
	}

	/** Whether a track is loaded in the player. */
	public boolean hasTrack() {
		return wrapper.isPlayable();
	}

	/** Whether the loaded track comes from the network. */
	public boolean isStreaming() {
		return wrapper.isRemoteSource();
	}

	/** The track being played, or null. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** The position in the loaded track in milliseconds, or -1 without one. */
	public int getPosition() {
		return hasTrack() ? wrapper.getCurrentPosition() : -1;
	}

	/** The loaded track's length in milliseconds, or -1 while it is not known. */
	public int getDuration() {
		// getDuration is called only in states where MediaPlayer allows it; in other states, such
		// as PREPARING, -1 is returned instead.
		MediaPlayerState s = wrapper.state;
		if (s == MediaPlayerState.PREPARED || s == MediaPlayerState.STARTED || s == MediaPlayerState.PAUSED
				|| s == MediaPlayerState.PLAYBACK_COMPLETED) {
			return wrapper.player.getDuration();
		}
		return -1;
	}

	/** Seeks the loaded track; POSITION_CHANGED follows once the player got there. */
	public void seekTo(int position) {
		// A seek in a player state that does not allow it is dropped silently, and no
		// POSITION_CHANGED follows.
		if (wrapper.isCommandAllowed(PlayerCommand.SEEK_TO)) {
			wrapper.seekTo(position);
		}
	}

	public RepeatMode getRepeatMode() {
		// Without a playlist, OFF here and SEQUENTIAL below are reported as defaults.
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
