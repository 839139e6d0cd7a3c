/*
 * Reacts to the playlist manager's broadcasts for the Audio58356 activity. A loaded or expanded
 * playlist replaces the activity's own playlist and takes the repeat and shuffle modes. The list
 * and the mode indicators are then refreshed. The playlist goes to the audio service only if the
 * service had no playlist or held the activity's old one. A failed load starts an expansion, and
 * that expansion's later EXPANDED or ERROR broadcast hides the refresh spinner.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58356_PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58356 activity;
	
	public Audio58356_PlaylistManagerReceiver(Audio58356 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch and the broadcast is ignored.
		String action = intent.getAction();
		
		if ("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {					
			// Computed before activity.playlist is replaced, so the test uses the old playlist. It
			// is true when the service has no playlist or holds the old one.
			boolean attachToService =
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes from preferences override those stored in the loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			// getCurrentPlaylist can return null; the activity then keeps its playlist and nothing
			// else changes.
			Playlist savedPlaylist = Audio58356_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.attachPlaylistToService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// The playlist is saved right after loading, with the preference modes applied.
				activity.savePlaylist();
				// The service gets the new playlist only when the earlier test passed, so a
				// different playlist already playing in the service is left alone.
				if (attachToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateSeekBar();
				// A paused service that is playing this playlist gets the blinking time display
				// that marks the pause.
				if (activity.audioService != null &&
					activity.isPlayingPlaylist() &&
					activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist loads, it is rebuilt from the bundled resources.
			activity.expandPlaylist();
		} else if ("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {					
			// Taken before the swap, as in the LOADED branch.
			boolean attachToService =
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			// Unlike LOADED, this branch neither saves the playlist nor touches the seek bar or
			// the time blink.
			Playlist savedPlaylist = Audio58356_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.attachPlaylistToService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (attachToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr =
					intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
			// A broadcast with no status is ignored.
			if (statusStr != null) {
				// valueOf throws for an unknown status. Only ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
