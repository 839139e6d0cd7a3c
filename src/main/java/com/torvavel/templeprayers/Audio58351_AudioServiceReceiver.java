/*
 * Mirrors audio service broadcasts in the Audio58351 controls. State changes drive the play/pause
 * buttons, seek bar, time text, ticker and title. Position updates move the bar, and text and
 * error broadcasts set the title. Everything is gated on isPlayingPlaylist, and the receiver
 * writes the activity's fields directly, including storing a seek bar it looks up when stopped.
 * After each state change the list adapter is told its data changed, so row indicators follow the
 * player.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Activity broadcast listener for messages from the audio service.
 */
public class Audio58351_AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity to use when in a context.
     */
    final Audio58351 activity;
    
    /**
     * Creates a new Activity context for the listener.
     * 
     * @param activity The parent activity to use as context.
     */
    public Audio58351_AudioServiceReceiver(Audio58351 activity)
    {
        super();
        this.activity = activity;
    }
        
    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Only respond to broadcasts while the service plays the playlist shown here.
        if (this.activity.isPlayingPlaylist())
        {
            // Actions are compared exactly and the branches exclude each other. TRACK_CHANGED is
            // matched only to do nothing.
            if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action))
            {
            	String playerStateText = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
            	intent.getIntExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
            	// The STATE extra has to name a PlayerState constant; valueOf throws for anything
            	// else, including null.
            	PlayerState newState = PlayerState.valueOf(playerStateText);
                // valueOf is case-sensitive, so a STATE of "playing" rather than "Playing" throws
                // IllegalArgumentException before any control changes.
                switch (newState)
                {
                    case Playing:
                		// Playing refreshes the bar through the activity's updateSeekBar instead
                		// of waiting for a POSITION_CHANGED broadcast, and true selects the
                		// playing layout of the buttons.
                		this.activity.updateSeekBar();
                		this.activity.updatePlayPauseButtons(true);
                		// Playing, Preparing and Stopped stop the ticker and make the time visible
                		// again; only Paused starts it.
                		if (this.activity.progressTicker != null && this.activity.currentTimeView != null)
                		{
                			this.activity.progressTicker.stop();
                			this.activity.currentTimeView.setVisibility(View.VISIBLE);
                		}
                        break;
                        
                    case Preparing:
                    	// Without a bound service the previous title stays on screen while the
                    	// buttons, bar and time still reset.
                    	if (this.activity.audioService != null)
                    	{
                    		// Preparing already shows the pause button and resets the bar and time
                    		// to 0:00.
                    		this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    	}
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTicker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null)
                        {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                        
                    // Unlike the other cases, the ticker starts here even when currentTimeView is
                    // null, because only progressTicker is checked.
                    case Paused:
                		this.activity.updatePlayPauseButtons(false);
                		if (this.activity.progressTicker != null)
                		{
                			this.activity.progressTicker.start();
                		}
                        break;
                        
                    case Stopped:
                    	// The seek bar found by R.id.seekbar is stored on the activity. Later
                    	// POSITION_CHANGED broadcasts are dropped while that field is null, so
                    	// storing it here lets them through.
                    	if (this.activity.seekBar == null)
                    	{
                    		this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                    	}
                    	if (this.activity.seekBar != null)
                    	{
                    		this.activity.seekBar.setProgress(0);
                    	}
                        // The label resets to 0:00 even when no seek bar exists.
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null)
                        {
                            this.activity.progressTicker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A stopped player clears the title unless it already shows the no_track
                        // text.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        {
                        	this.activity.setTrackTitle("");
                        }
                        break;

                    // Other PlayerState values change no controls but still reach the list refresh
                    // below.
                    default:
                        break;
                }
                
                // Refresh the list view so that it will be in sync.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                // The cast assumes the activity's adapter is a BaseAdapter. A null adapter skips
                // the refresh.
                if (listAdapter != null)
                {
                	listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action))
            {
            	// Position updates are dropped until the seek bar has been looked up.
            	if (this.activity.seekBar != null)
            	{
                    // A missing SEEK_POSITION extra yields 0. The same value sets the bar and the
                    // formatted time, so both use one unit.
                    int position = intent.getIntExtra("com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
            	}
            }
            else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            	String title = intent.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
            	// Empty text becomes the no_track string. While the service is stopped, new text
            	// is blanked unless the title already shows no_track.
            	if (title == null || title.length() == 0)
            	{
            		title = this.activity.getString(R.string.no_track);
            	}
            	else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
            	{
            		title = "";
            	}
            	// Example: null or "" becomes no_track. With the service stopped and "Track A"
            	// shown, "Track B" becomes "". If no_track is shown, "Track B" is kept.
            	this.activity.setTrackTitle(title);
            }
            else if ("com.torvavel.templeprayers.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.torvavel.templeprayers.broadcast.ERROR".equals(action))
            {
            	String statusMessage = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
            	// An ERROR broadcast without ERROR_MESSAGE leaves the current title unchanged.
            	if (statusMessage != null)
            	{
            		this.activity.setTrackTitle(statusMessage);
            	}
            }
        }
    }
}
