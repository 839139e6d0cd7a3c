/*
 * Three constants, with a name lookup that tolerates case and surrounding spaces.
 */
package com.torvavel.templeprayers;

import java.util.Locale;

/**
 * Where a track's audio comes from: a file bundled in the app's assets, a remote file at a URL,
 * or a live stream. Read from the page's R.array.*_track_types entries by name.
 */
public enum SourceType {
	ASSET, URL, LIVE_STREAM;

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/** The constant named by a track-type entry, in any case. */
	static SourceType fromName(String name) {
		// Locale.US keeps the upper-casing the same whatever the device language. Example: "
		// live_stream " gives LIVE_STREAM, while an unknown name throws IllegalArgumentException
		// from valueOf.
		return valueOf(name.trim().toUpperCase(Locale.US));
	}
}
