/*
 * OFF is the expander's default; PlaylistFile saves and restores the mode by name.
 */
package com.torvavel.templeprayers;

/** What follows the end of a track: nothing after the last one, the same track, or the first. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
