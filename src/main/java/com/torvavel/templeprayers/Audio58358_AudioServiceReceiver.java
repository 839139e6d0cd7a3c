/*
 * Mirrors the audio service's broadcasts onto the Audio58358 activity's controls. A state change
 * sets the play/pause buttons, the seek bar, the time and status text, and progressTicker, then
 * refreshes the list. A position change moves the seek bar and the time. A now-playing text or an
 * error message replaces the status text.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls from player broadcasts. Every broadcast is ignored unless the service is
 * playing this activity's playlist.
 */
public class Audio58358_AudioServiceReceiver
extends BroadcastReceiver {
	final Audio58358 activity;

	public Audio58358_AudioServiceReceiver(Audio58358 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!this.activity.isPlayingCurrentPlaylist()) {
			return;
		}
		if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
			// The player type is read and discarded.
			intent.getIntExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
			// valueOf throws for a null or unknown state name, so the service must send an exact
			// PlayerState name.
			switch (PlayerState.valueOf(state)) {
			// Preparing shows the service's now-playing text and resets the position to zero
			// before any position broadcast arrives.
			case Preparing:
				if (this.activity.audioService != null) {
					this.activity.setStatusText(this.activity.audioService.getNowPlayingText());
				}
				this.activity.updatePlayPauseButtons(true);
				// Both must exist: with either one missing, the ticker is not stopped and the view
				// is not forced visible.
				if ((this.activity.progressTicker != null) &&
						(this.activity.currentTimeView != null)) {
					this.activity.progressTicker.stop();
					this.activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (this.activity.seekBar != null) {
					this.activity.seekBar.setProgress(0);
				}
				this.activity.setCurrentTimeText("0:00");
				break;
			case Playing:
				// Playing refreshes the seek bar from the service rather than resetting it to 0 as
				// Preparing does.
				this.activity.refreshSeekBar();
				this.activity.updatePlayPauseButtons(true);
				if ((this.activity.progressTicker != null) &&
						(this.activity.currentTimeView != null)) {
					this.activity.progressTicker.stop();
					this.activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;
			// Paused leaves the seek bar and time as they were and only starts the ticker.
			case Paused:
				this.activity.updatePlayPauseButtons(false);
				if (this.activity.progressTicker != null) {
					this.activity.progressTicker.start();
				}
				break;
			case Stopped:
				// onStop clears the seek bar reference, so it is looked up again here before being
				// reset.
				if (this.activity.seekBar == null) {
					// If the layout has no seekbar view, findViewById returns null and the reset
					// below is skipped.
					this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
				}
				if (this.activity.seekBar != null) {
					this.activity.seekBar.setProgress(0);
				}
				this.activity.setCurrentTimeText("0:00");
				this.activity.updatePlayPauseButtons(false);
				if ((this.activity.progressTicker != null) &&
						(this.activity.currentTimeView != null)) {
					this.activity.progressTicker.stop();
					this.activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				// The title is cleared on stop unless it already shows the no_track text.
				if ((this.activity.statusText != null) &&
						!this.activity.statusText.equals(
								this.activity.getString(R.string.no_track))) {
					this.activity.setStatusText("");
				}
				break;
			}
			// refresh the list so that the track state is shown
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action)) {
			// Without a seek bar the position broadcast is dropped, time text included.
			if (this.activity.seekBar != null) {
				// show the current position
				int currentMs = intent.getIntExtra(
						"com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
				this.activity.seekBar.setProgress(currentMs);
				this.activity.setCurrentTimeText(TimeFormatter.format(currentMs));
			}
		}
		else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// update the now-playing text
			String text = intent.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
			// Empty text becomes no_track. While stopped, any other incoming text clears the
			// title, matching the Stopped handling above.
			if ((text == null) ||
					(text.length() == 0)) {
				text = activity.getString(R.string.no_track);
			}
			else if ((this.activity.audioService != null) &&
					(this.activity.audioService.getState() ==
					PlayerState.Stopped) &&
					(this.activity.statusText != null) &&
					!this.activity.statusText.equals(
							this.activity.getString(R.string.no_track))) {
				text = "";
			}
			// The status gets the incoming text, the no_track text or an empty string.
			this.activity.setStatusText(text);
		}
		else if ("com.torvavel.templeprayers.broadcast.ERROR".equals(action)) {
			// An ERROR with no message leaves the status text unchanged.
			String error = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
			if (error != null) {
				this.activity.setStatusText(error);
			}
		}
	}
}
