/*
 * Applies AudioService broadcasts to Audio58356 through activity helpers such as resetSeekBar,
 * showCurrentTime, startTimeBlink and updatePlayButtons. Its handling mirrors the Audio58355
 * receiver, with helpers replacing that receiver's inline ticker and seek bar checks. Only
 * STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR are acted on, and only while
 * isPlayingPlaylist holds. Other actions fall through.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the player state changes broadcast by AudioService and updates
 * the track title, play buttons, seek bar and time views.
 */
public class Audio58356_AudioServiceReceiver extends BroadcastReceiver {
	final Audio58356 activity;
	
	public Audio58356_AudioServiceReceiver(Audio58356 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra(
						"com.torvavel.templeprayers.extra.STATE");
				// valueOf throws for a missing or unknown state name.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
	    			if (activity.audioService != null)
	    				activity.setTrackTitle(activity.audioService.getNowPlayingText());
					// Preparing and Playing pass true, while Stopped and Paused pass false.
					activity.updatePlayButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// The reset goes through resetSeekBar, unlike the inline null check and
					// setProgress used for Preparing.
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					// Stopped shows the time steadily as Preparing and Playing do. Only Paused blinks it.
					activity.showCurrentTime();
					// The title is blanked unless it already shows the no_track text.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayButtons(false);
					// Paused is the only state that starts the blink; every other handled state
					// calls showCurrentTime instead.
					activity.startTimeBlink();
					break;
				default:
					break;
				}
	    		// Rows redraw after every state change, including states that fall to the default
	    		// branch.
	    		final BaseAdapter lva = (BaseAdapter)activity.getListAdapter();
	    		if (lva != null)
	    			lva.notifyDataSetChanged();
			} else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra gives 0, which moves the bar back to the start.
					int time = intent.getIntExtra(
							"com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(time);
					activity.setCurrentTime(TimeFormatter.format(time));
				}
			} else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra(
						"com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While the player is stopped, any
				// other title is blanked.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null &&
						 activity.audioService.getState() == PlayerState.Stopped &&
						 activity.statusText != null &&
						 !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.torvavel.templeprayers.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
				// Without a message the current title stays.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
