/*
 * Grouped by request, each group starting with its in-progress constant and followed by its
 * outcomes; UNKNOWN comes before any request.
 */
package com.torvavel.templeprayers;

/**
 * Where a playlist manager's last LOAD, EXPAND or SAVE request stands.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
