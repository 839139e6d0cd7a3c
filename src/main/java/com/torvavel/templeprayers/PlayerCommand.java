/*
 * Each constant carries its allowed states in a varargs array that only isAllowed reads.
 * shouldRecord and isAllowed are the enum's whole interface.
 */
package com.torvavel.templeprayers;

/**
 * The MediaPlayer calls that MediaPlayerWrapper checks against the player's state, with the
 * states in which MediaPlayer allows each.
 */
public enum PlayerCommand {
	/**
	 * It has no allowed states, so isAllowed always returns false for it.
	 */
	NONE,
	SET_VOLUME(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.PREPARED,
			MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	SEEK_TO(MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	SET_DATA_SOURCE(MediaPlayerState.IDLE),
	SET_LOOPING(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.PREPARED,
			MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	IS_PLAYING(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED,
			MediaPlayerState.PAUSED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED),
	PAUSE(MediaPlayerState.STARTED, MediaPlayerState.PAUSED),
	/**
	 * These two have empty arrays; isAllowed handles them before the scan.
	 */
	RESET,
	RELEASE,
	GET_CURRENT_POSITION(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED,
			MediaPlayerState.PAUSED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED);

	private final MediaPlayerState[] allowed;

	/**
	 * A constant with no arguments gets an empty array.
	 */
	PlayerCommand(MediaPlayerState... allowed) {
		this.allowed = allowed;
	}

	/** Every command but NONE becomes the wrapper's last command. */
	boolean shouldRecord() {
		return this != NONE;
	}

	/** RESET and RELEASE are allowed in any state but RELEASED; NONE in none. */
	boolean isAllowed(MediaPlayerState state) {
		if (this == RESET || this == RELEASE) {
			return state != MediaPlayerState.RELEASED;
		}
		// Linear scan: PAUSE in PAUSED gives true, PAUSE in PREPARED gives false.
		for (MediaPlayerState s : allowed) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}
}
