/*
 * Applies audio-service broadcasts to Audio58350's controls, and acts only while the service plays
 * this activity's playlist. STATE_CHANGED sets the buttons, seek bar, time display and title
 * through the activity's helpers, then redraws the list. POSITION_CHANGED moves the seek bar and
 * the time text. NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. The receiver shares the
 * activity's audioService, seekBar and statusText fields.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates Audio58350 with changes from the audio service.
 */
public class Audio58350_AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Set once at construction; every branch reads this activity's fields directly.
	 */
	final Audio58350 activity;
		
	public Audio58350_AudioServiceReceiver(Audio58350 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Called when we get broadcasted from the audio service.
	 * 
	 * @param context The context we're running in
	 * @param intent The Intent that describes what has changed
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// If we're not playing our playlist, we don't care about the broadcast
		String action = intent.getAction();
		// Broadcasts are ignored unless the service holds this activity's playlist, so another
		// list's playback never changes these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action)) {
				// Get current player state
				String state = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
				intent.getIntExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
					
				// Perform changes based on current state
				switch (PlayerState.valueOf(state)) {
				// The valueOf in the switch throws on a null or unknown STATE name, so in that
				// case no control changes.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Preparing, Stopped and Playing all call showCurrentTime.
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					// Unlike Preparing, Stopped resets through resetSeekBar and does not
					// null-check seekBar itself.
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// On stop, the title is blanked unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the time blink; the other states call
					// showCurrentTime instead.
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so per-track indicators follow the
				// player.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action)) {
				// A null seekBar drops the update, time text included; a missing extra means
				// position 0.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. While the player is stopped, other text is blanked
				// unless the title already shows no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					// Reached only for non-empty text while a bound service reports Stopped.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
					
				// Example: while the player is stopped and the title shows "Song", the text "Next"
				// becomes ""; when the title already shows no_track, "Next" is shown.
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.torvavel.templeprayers.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
				// Error text replaces the title; a missing message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
