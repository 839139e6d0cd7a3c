/*
 * Listens for the playlist manager's broadcasts for Audio58358. LOADED and EXPANDED follow one
 * sequence. The service is tested before the swap, and the manager's current playlist is installed
 * with the activity's repeat and shuffle modes. It is synced and the list and indicators are
 * refreshed. The service gets it only if the test passed. LOADED also saves the playlist and
 * refreshes the seek bar and ticker. NOT_LOADED starts an expansion, and ERROR may hide the
 * spinner.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes playlists that the manager loaded or expanded and installs them in the activity and, where
 * allowed, in the service.
 */
public class Audio58358_PlaylistManagerReceiver
extends BroadcastReceiver {
	final Audio58358 activity;

	public Audio58358_PlaylistManagerReceiver(Audio58358 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Actions carry the Audio58358 prefix, so broadcasts for the Audio58356 receiver never
		// match here.
		if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// only hand the playlist to the audio service if the
			// service has no playlist or is using this activity's one
			boolean serviceIsPlayingCurrent =
					(this.activity.audioService != null) &&
					((this.activity.audioService.getPlaylist() == null) ||
					this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			// The stored modes are read before the swap so the loaded playlist gets the user's
			// current settings.
			RepeatMode activityRepeatMode = this.activity.getRepeatMode();
			PlaylistMode activityShuffleMode =
					this.activity.getPlaylistMode();
			// getCurrentPlaylist can return null; the activity then keeps its old playlist and the
			// service is not touched.
			Playlist playlist = Audio58358_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// replace the activity's playlist with the just-loaded
				// playlist, applying the activity's modes to it
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(activityRepeatMode);
				this.activity.playlist.setPlaylistMode(activityShuffleMode);
				// Called whether or not the service test passed; only the setPlaylist below
				// depends on it.
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateList(this.activity.getListView());
				this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				// Saved right after loading, so the stored copy carries the activity's modes.
				this.activity.savePlaylist();
				// Example: the service holds playlist B and the activity had A. The test is false,
				// so B keeps playing and only the activity shows the new list.
				if (serviceIsPlayingCurrent) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				// The seek bar and ticker are refreshed only on LOADED; EXPANDED skips both.
				this.activity.refreshSeekBar();
				// The ticker starts only when it exists and the service is paused on this
				// activity's playlist.
				if ((this.activity.audioService != null) &&
						this.activity.isPlayingCurrentPlaylist() &&
						(this.activity.audioService.getState() == PlayerState.Paused)) {
					if (this.activity.progressTicker != null) {
						this.activity.progressTicker.start();
					}
				}
			}
		}
		else if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, one is built by expanding instead.
			this.activity.expandPlaylist();
		}
		else if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same pre-swap test as for LOADED.
			boolean serviceIsPlayingCurrent =
					(this.activity.audioService != null) &&
					((this.activity.audioService.getPlaylist() == null) ||
					this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode activityRepeatMode = this.activity.getRepeatMode();
			PlaylistMode activityShuffleMode =
					this.activity.getPlaylistMode();
			Playlist playlist = Audio58358_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(activityRepeatMode);
				this.activity.playlist.setPlaylistMode(activityShuffleMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateList(this.activity.getListView());
				this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				if (serviceIsPlayingCurrent) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back.
			this.activity.hideRefreshProgress();
		}
		else if ("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing status leaves the spinner as it is.
			String statusString = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING changes
				// anything, by stopping the spinner.
				PlaylistStatus playlistLoadStatus = PlaylistStatus.valueOf(statusString);
				switch (playlistLoadStatus) {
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
