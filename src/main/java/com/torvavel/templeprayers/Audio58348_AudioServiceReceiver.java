/*
 * Mirrors audio-service broadcasts onto Audio58348's controls, and acts only while the service
 * holds that activity's playlist. The action string picks the handler. State changes drive the
 * play/pause buttons, seekbar, time text, title and progress ticker. Position changes move the
 * seekbar and the time. Error and now-playing text replace the title. All state lives in the
 * activity's fields (audioService, seekbar, currentTime, progressTicker, statusText), which this
 * receiver reads and writes directly, so each branch null-checks the views it touches. After any
 * state change the list adapter is told to redraw.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Reflects player broadcasts in the activity's controls. It is registered between onStart and
 * onStop.
 */
public class Audio58348_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once at construction; every branch reads and writes this activity's fields and calls its
     * methods.
     */
    final Audio58348 activity;

    public Audio58348_AudioServiceReceiver(Audio58348 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is ignored unless the service holds the activity's playlist, so another
        // playlist's playback leaves this screen unchanged.
        if (activity.isPlayingPlaylist()) {
            if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
                int playerType = intent.getIntExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
    
                // The STATE extra must name a PlayerState constant; a missing or unknown name
                // throws.
                PlayerState state = PlayerState.valueOf(stateName);
                // There is no default branch, so any other PlayerState constant only reaches the
                // adapter refresh below.
                switch (state) {
                // Preparing takes the title from the service when it is bound, passes true to
                // updatePlayPauseButtons, and resets the seekbar and the time text to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    // The timer is stopped only when the current-time view is cached, since
                    // stopping it goes together with making that view visible.
                    if (activity.progressTicker != null) {
                        if (activity.currentTime != null) {
                            activity.progressTicker.stop();
                            activity.currentTime.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekbar != null) {
                        activity.seekbar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    // Playing rebuilds the playback UI before it sets the buttons and stops the
                    // ticker, and it leaves the seekbar and time as they are.
                    activity.updatePlaybackUi();
                    
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTicker != null) {
                        if (activity.currentTime != null) {
                            activity.progressTicker.stop();
                            activity.currentTime.setVisibility(View.VISIBLE);
                        }
                    }
    
                    break;
                case Stopped:
                    if (activity.seekbar == null) {
                        // Stopped is the only state that looks the seekbar up when the field is
                        // null. The found view is cached in the field, so later POSITION_CHANGED
                        // broadcasts can move it.
                        activity.seekbar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekbar != null) {
                        activity.seekbar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTicker != null) {
                        if (activity.currentTime != null) {
                            activity.progressTicker.stop();
                            activity.currentTime.setVisibility(View.VISIBLE);
                        }
                    }
                    // The title is cleared unless it already shows the "no track" text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    
                    break;
                // Paused is the only state that starts the ticker; the three other states stop it
                // and force the time view visible.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                    break;
                }

                // Any state change redraws the rows.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped entirely, time text included, while the seekbar
                // field is null.
                if (activity.seekbar != null) {
                    // A missing position extra moves the bar to 0.
                    int position = intent.getIntExtra("com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
                    activity.seekbar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.torvavel.templeprayers.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            } else if ("com.torvavel.templeprayers.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
                // Empty text shows "no track". Otherwise, when the player is stopped and the title
                // holds something other than "no track", the title is blanked.
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        // The service state is read only for non-empty text, and only when the
                        // service is bound.
                        PlayerState state = activity.audioService.getState();
                        if (state == PlayerState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                // Blank out the message if we're stopped but a status message is being displayed
                                message = "";
                            }
                        }
                    }
                }
                // Example: while the player is stopped and the title shows "Song", the new text
                // "Next" becomes ""; when the title already shows no_track, "Next" is shown.
                activity.setTrackTitle(message);
            }
        }
    }
}
