/*
 * Reflects the four PlayerState values in Audio58352's play/pause buttons, seek bar, time text,
 * blink and title. It moves the bar on position broadcasts and sets the title from now-playing and
 * error broadcasts. The receiver keeps no state of its own and works only through activity fields
 * and helpers.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from the audio service's broadcasts while the activity is started, which is
 * when it is registered.
 */
public class Audio58352_AudioServiceReceiver extends BroadcastReceiver
{
  final Audio58352 activity;

  public Audio58352_AudioServiceReceiver(Audio58352 audio58352)
  {
    this.activity = audio58352;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about any other playlist are ignored, so this screen only follows its own tracks.
    if (!this.activity.isPlayingPlaylist())
      return;
    // A null action matches none of the constant-first comparisons, so the method ends without
    // effect.
    if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
      intent.getIntExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
      // The STATE extra must be a PlayerState name; a null or unknown value makes valueOf throw.
      switch (PlayerState.valueOf(state))
      {
      // Preparing shows the pause control (true) and resets the bar and time to 0:00 before any
      // position arrives. The title comes from the service only while it is bound.
      case Preparing:
        if (this.activity.audioService != null)
          this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
        this.activity.updatePlayPauseButtons(true);
        this.activity.showCurrentTime();
        if (this.activity.seekBar != null)
          this.activity.seekBar.setProgress(0);
        this.activity.setCurrentTimeText("0:00");
        break;
      // Stopped resets the bar through resetSeekBar rather than seekBar directly, and false shows
      // the play control.
      case Stopped:
        this.activity.resetSeekBar();
        this.activity.updatePlayPauseButtons(false);
        this.activity.showCurrentTime();
        // The title is cleared on stop unless it already shows the no_track placeholder.
        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          this.activity.setTrackTitle("");
        break;
      case Playing:
        this.activity.updateSeekBar();
        this.activity.updatePlayPauseButtons(true);
        this.activity.showCurrentTime();
        break;
      // Paused is the only state that starts the blink. The other three call showCurrentTime, so
      // the time is visible again once the player leaves Paused.
      case Paused:
        this.activity.updatePlayPauseButtons(false);
        this.activity.startTimeBlink();
        break;
      // Other state values change no controls but still reach the list refresh below.
      default:
        break;
      }
      // Every state change redraws the list so the row indicators follow the player.
      BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
    else if ("com.torvavel.templeprayers.broadcast.POSITION_CHANGED".equals(action))
    {
      if (this.activity.seekBar != null)
      {
        // Same unit as the seek bar's max; a missing extra resets the bar to 0.
        int position = intent.getIntExtra("com.torvavel.templeprayers.extra.SEEK_POSITION", 0);
        this.activity.seekBar.setProgress(position);
        this.activity.setCurrentTimeText(TimeFormatter.format(position));
      }
    }
    else if ("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String nowPlayingText = intent.getStringExtra("com.torvavel.templeprayers.extra.NOW_PLAYING_TEXT");
      // Empty text falls back to no_track. While stopped, any other title is blanked unless
      // no_track is already shown.
      if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
      {
        if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped)
            && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          nowPlayingText = "";
      }
      else
      {
        nowPlayingText = this.activity.getString(R.string.no_track);
      }
      // Example: "" gives no_track. "Track B" while stopped with "Track A" shown gives "", and
      // while playing it gives "Track B".
      this.activity.setTrackTitle(nowPlayingText);
    }
    else if ((!"com.torvavel.templeprayers.broadcast.TRACK_CHANGED".equals(action))
        && ("com.torvavel.templeprayers.broadcast.ERROR".equals(action)))
    {
      // TRACK_CHANGED is ignored; an ERROR broadcast with a message replaces the title.
      String errorMessage = intent.getStringExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE");
      // An ERROR broadcast without ERROR_MESSAGE leaves the title unchanged.
      if (errorMessage != null)
        this.activity.setTrackTitle(errorMessage);
    }
  }
}
