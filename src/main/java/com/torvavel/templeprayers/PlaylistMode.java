/*
 * SEQUENTIAL is the expander's default; PlaylistFile saves and restores the mode by name.
 */
package com.torvavel.templeprayers;

/** The order in which a playlist's tracks play. */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
