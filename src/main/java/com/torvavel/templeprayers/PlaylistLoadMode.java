/*
 * A single constant; the expander uses AUTOMATIC unless told otherwise.
 */
package com.torvavel.templeprayers;

/** How a page's playlist is loaded; pages load theirs automatically when they open. */
public enum PlaylistLoadMode {
	AUTOMATIC
}
