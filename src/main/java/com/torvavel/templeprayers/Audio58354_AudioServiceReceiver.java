/*
 * Maps the audio service's broadcasts to Audio58354's playback controls. State changes set the
 * play/pause buttons, seek bar, time label, ticker and track title, then redraw the list. Position
 * changes move the seek bar and time label, and now-playing text or error messages set the track
 * title. Broadcasts are acted on only while the service plays the activity's own playlist. The
 * seek bar, time view and ticker are each null-checked because they may not exist yet.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver for audio playback broadcasts.
 */
public class Audio58354_AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Host activity whose views and service reference every branch reads.
	 */
	final Audio58354 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param theActivity
	 * 	The host activity.
	 */
	public Audio58354_AudioServiceReceiver(Audio58354 theActivity) {
		super();
		activity = theActivity;
	}

	/**
	 * Reacts to broadcasts by updating UI elements as
	 * appropriate.
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent received) {
		String receivedAction = received.getAction();
		
		// Every broadcast is ignored unless the service plays this activity's playlist, so
		// playback of another list leaves these controls unchanged.
		if (activity.isPlayingPlaylist()) {
			if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(receivedAction)) {
				String state = received.getStringExtra("com.torvavel.templeprayers.extra.STATE");
				
				// valueOf throws on a null or unknown name, so STATE must name a PlayerState
				// constant.
				PlayerState playbackState = PlayerState.valueOf(state);

				switch (playbackState) {
				case Stopped:
					// Only Stopped looks the seek bar up by id, so a stop resets it even if the
					// field was never set.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTimeText("0:00");
					
					// Stopped and Paused pass false; Preparing and Playing pass true.
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							// Forcing the view visible after stopping the ticker keeps the time
							// from being left hidden.
							activity.progressTicker.stop();
							
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					
					// The title is cleared on stop unless it already shows the no-track text.
					if ((activity.statusText != null)
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						// Preparing shows the service's now-playing text at once, before any text
						// broadcast arrives.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTimeText("0:00");
					
					break;
				case Playing:
					// Unlike Preparing, Playing leaves the seek bar and time label to
					// updatePlaybackUi.
					activity.updatePlaybackUi();
					
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Paused starts the ticker; the other states stop it, but only when the time view
				// exists.
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				default:
					break;
				}

				// Redraws the rows so they reflect the new state.
				BaseAdapter adapter =
					(BaseAdapter) activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(receivedAction)) {
	    		// Position updates are dropped while the seek bar is missing.
	    		if (activity.seekBar != null) {
		        	// A missing extra moves the bar to 0.
		        	int position = received
		        		.getIntExtra("com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
		        	activity.seekBar.setProgress(position);
		        	activity.setCurrentTimeText(TimeFormatter.format(position));
	    		}
			}
			else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(receivedAction)) {
				String nowPlaying = received.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes the no-track text. While the service is stopped, other text
				// is replaced by an empty title unless the title already shows no-track.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null)
					&& (activity.audioService.getState() == PlayerState.Stopped)
					&& (activity.statusText != null)
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {

					nowPlaying = "";
				}
				
				activity.setTrackTitle(nowPlaying);
			}
			else if ("com.torvavel.templeprayers.broadcast.TRACK_CHANGED".equals(receivedAction)) {
	    		
			}
			else if ("com.torvavel.templeprayers.broadcast.ERROR".equals(receivedAction)) {
				// A missing message leaves the current title unchanged.
				String errorMessage = received.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
