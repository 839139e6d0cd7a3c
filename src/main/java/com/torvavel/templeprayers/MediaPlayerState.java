/*
 * A plain list of player states; PlayerCommand lists the allowed states for each command, and
 * isAllowed checks against them.
 */
package com.torvavel.templeprayers;

/**
 * Encapsulates the various states in which the underlying
 * Android Media Player can be.
 */
public enum MediaPlayerState {

    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    /**
     * release sets this state just before RELEASED.
     */
    RELEASING,
    RELEASED
}
