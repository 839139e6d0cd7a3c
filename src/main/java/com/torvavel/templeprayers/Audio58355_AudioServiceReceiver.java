/*
 * Turns AudioService broadcasts into updates of Audio58355's title, play and pause buttons, seek
 * bar, time label and list rows. STATE_CHANGED drives a switch on the player state.
 * POSITION_CHANGED moves the bar and label, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR
 * puts the message in the title. Every field touched belongs to the activity and may be null,
 * hence the repeated checks.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls from service broadcasts.
 */
public class Audio58355_AudioServiceReceiver extends BroadcastReceiver
{
	final Audio58355 activity;

	public Audio58355_AudioServiceReceiver(Audio58355 activity)
	{
		super();
		this.activity = activity;
	}


	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();

		// Every broadcast is ignored unless the service is playing this activity's list.
		if (activity.isPlayingPlaylist())
		{
			if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
				// valueOf throws for a missing or unknown state name.
				PlayerState newState = PlayerState.valueOf(stateName);
				switch (newState)
				{
					case Preparing:
					{
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						// Buttons take the same true value as for Playing while the track is still
						// preparing.
						activity.updatePlayPauseButtons(true);

						// The ticker blinks the label while paused. Stopping it and forcing the
						// label visible keeps it from being left hidden mid-blink. If
						// currentTimeView is null the ticker keeps running.
						if (activity.progressTicker != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressTicker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// Progress and label restart at zero for the track being prepared.
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					}
					case Playing:
					{
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);

						if (activity.progressTicker != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressTicker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					case Paused:
					{
						// Paused only starts the ticker; the label's visibility is left for the
						// ticker to flip.
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null)
							activity.progressTicker.start();
						break;
					}
					case Stopped:
					{
						// Only Stopped looks the bar up by id when it is not cached yet, so the
						// reset to zero also applies before updateSeekBar has run.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.progressTicker != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressTicker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// Clears the title unless it already shows the no_track text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					}
					default:
					{
						break;
					}
				}
				// After any state change the rows redraw so they show the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action))
				{					
					// Ignored until updateSeekBar has cached the bar.
					if (activity.seekBar != null)
					{
						// A missing extra gives 0, which moves the bar to the start and formats
						// the label for zero.
						int position = intent.getIntExtra("com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				}
				else
					if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
					{
						String trackTitle = intent.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
						// An empty text shows no_track. While the player is stopped a real title
						// is blanked, matching the Stopped case above.
						if (trackTitle == null || trackTitle.length() == 0)
							trackTitle = activity.getString(R.string.no_track);
						else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							trackTitle = "";
						
						activity.setTrackTitle(trackTitle);
					}
					else
						if (!"com.torvavel.templeprayers.broadcast.TRACK_CHANGED".equals(action) && "com.torvavel.templeprayers.broadcast.ERROR".equals(action))
						{
							// The error message replaces the title; TRACK_CHANGED is ignored.
							String message = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
							// A missing message leaves the current title in place.
							if (message != null)
								activity.setTrackTitle(message);
						}
		}
	}
}
