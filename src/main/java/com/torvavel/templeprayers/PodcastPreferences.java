/*
 * Always answers STREAM whatever the context, so no other mode ever comes from here.
 */
package com.torvavel.templeprayers;

import android.content.Context;

/**
 * The playback preferences of the audio pages.
 */
final class PodcastPreferences {

	/** The app has no setting for the playback mode: remote tracks are streamed. */
	static StreamMode getPlaybackMode(Context context) {
		return StreamMode.STREAM;
	}
}
