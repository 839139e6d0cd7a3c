/*
 * Four constants; Playlist starts at Stopped and parcels the state by name.
 */
package com.torvavel.templeprayers;

/** The playback service's state, as broadcast and kept on the playlist. */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
