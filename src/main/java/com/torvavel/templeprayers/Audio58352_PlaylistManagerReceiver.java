/*
 * Handles the playlist manager's broadcasts for Audio58352, chosen by action string. A loaded or
 * expanded playlist replaces activity.playlist, keeps the repeat and shuffle modes the activity
 * held before, is merged and shown in the list, and is handed to the audio service when that
 * service had no playlist or was on the old one. A not-loaded result calls expandPlaylist, and an
 * expansion error hides the refresh progress. The handlers share state only through the activity's
 * fields and the manager's static current playlist.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the manager service's results to the activity while it is started, which is when it is
 * registered.
 */
public class Audio58352_PlaylistManagerReceiver extends BroadcastReceiver
{
  /**
   * Set once in the constructor; every branch reads and writes this activity's playlist, service
   * and views through it.
   */
  final Audio58352 activity;

  public Audio58352_PlaylistManagerReceiver(Audio58352 audio58352)
  {
    this.activity = audio58352;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Starts true; for example, a bound service that is on a different playlist makes it false,
      // while a bound service with no playlist keeps it true.
      boolean syncAudio = true;
      // Decided before the playlist is replaced: the service is synced only when it has no
      // playlist or is on this activity's old one.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        syncAudio = false;
      // Modes are read from preferences before the swap, so the user's choices override those
      // stored with the loaded playlist.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode mode = this.activity.getPlaylistMode();
      // Read from the manager's static state; null leaves the activity's playlist, list and icons
      // as they were.
      Playlist currentPlaylist = Audio58352_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null)
      {
        this.activity.playlist = currentPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(mode);
        this.activity.mergePlaylist(this.activity.playlist);
        this.activity.refreshListAdapter(this.activity.getListView());
        this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
        // Writes the merged playlist back to the same file.
        this.activity.savePlaylist();
        // audioService is non-null here, because a null service already made syncAudio false.
        if (syncAudio)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
        // Runs whether or not the service was given the new playlist.
        this.activity.updateSeekBar();
        // A paused player needs the blinking time restored after the seek bar refresh.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          this.activity.startTimeBlink();
      }
    }
    else if ("com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No usable saved playlist, so it is built again from resources.
      this.activity.expandPlaylist();
    }
    else if ("com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same pre-swap test as the loaded branch, made against the old playlist for the same
      // reason.
      boolean syncAudio = true;
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        syncAudio = false;
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode mode = this.activity.getPlaylistMode();
      Playlist currentPlaylist = Audio58352_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null)
      {
        this.activity.playlist = currentPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(mode);
        this.activity.mergePlaylist(this.activity.playlist);
        this.activity.refreshListAdapter(this.activity.getListView());
        this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
        // Unlike the loaded branch, the expanded playlist is not saved here and the seek bar and
        // paused-time blink are not refreshed.
        if (syncAudio)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
      }
      // Progress is hidden even when no playlist came back.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      // A missing STATUS extra leaves the UI unchanged.
      String status = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // The STATUS extra must be a PlaylistStatus name or valueOf throws. Only an expansion
        // error stops the progress; PLAYLIST_SAVED needs no UI change.
        switch (PlaylistStatus.valueOf(status))
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
