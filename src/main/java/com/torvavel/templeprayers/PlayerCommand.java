package com.torvavel.templeprayers;

/**
 * The MediaPlayer calls that MediaPlayerWrapper checks against the player's state, with the
 * states in which MediaPlayer allows each.
 */
public enum PlayerCommand {
	NONE,
	SET_VOLUME(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED, PlayerState2.PREPARED,
			PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	SEEK_TO(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	SET_DATA_SOURCE(PlayerState2.IDLE),
	SET_LOOPING(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED, PlayerState2.PREPARED,
			PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	IS_PLAYING(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.PREPARED, PlayerState2.STARTED,
			PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED),
	PAUSE(PlayerState2.STARTED, PlayerState2.PAUSED),
	RESET,
	RELEASE,
	GET_CURRENT_POSITION(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.PREPARED, PlayerState2.STARTED,
			PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED);

	private final PlayerState2[] allowed;

	PlayerCommand(PlayerState2... allowed) {
		this.allowed = allowed;
	}

	/** Every command but NONE becomes the wrapper's last command. */
	boolean shouldRecord() {
		return this != NONE;
	}

	/** RESET and RELEASE are allowed in any state but RELEASED; NONE in none. */
	boolean isAllowed(PlayerState2 state) {
		if (this == RESET || this == RELEASE) {
			return state != PlayerState2.RELEASED;
		}
		for (PlayerState2 s : allowed) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}
}
