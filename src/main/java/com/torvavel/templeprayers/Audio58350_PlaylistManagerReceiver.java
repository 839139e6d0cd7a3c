/*
 * Installs playlists produced by Audio58350_PlaylistManager into Audio58350. LOADED and EXPANDED
 * both take the manager's static playlist, keep the activity's current repeat and shuffle modes,
 * and refresh the track list and indicators. They hand the playlist to the audio service when the
 * service held the old playlist or none. Only LOADED saves the playlist and refreshes playback.
 * NOT_LOADED calls expandPlaylist. The EXPANDED branch and the ERROR_EXPANDING case hide the
 * refresh spinner.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58350_PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Set once at construction; each branch changes this activity's playlist and UI directly.
	 */
	final Audio58350 activity;

	public Audio58350_PlaylistManagerReceiver(Audio58350 activity) {
		super();
		this.activity = activity;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced: true when the service has no playlist or
			// its playlist matches the old one.
			boolean matchesAudioService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Captured before the playlist field is replaced, so the new playlist takes on the
			// activity's current settings.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
				
			Playlist newPlaylist = Audio58350_PlaylistManager.getPlaylist();
			// A null playlist skips the whole install, including the save.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// The loaded playlist takes the stored repeat and shuffle modes instead of its
				// own.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshTrackList(activity.getListView());
				activity.updateIndicators();

				// Save the playlist
				activity.savePlaylist();
					
				// If the service was playing our playlist, give it the new one
				if (matchesAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				// Update the tracks in the player
				activity.updatePlaybackUi();
				// A paused player's time blinks again after the UI refresh.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was loaded, so one is built by expanding from the resources.
			activity.expandPlaylist();
		} else if ("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same ordering rule as LOADED: the comparison is made against the playlist that is
			// still in place.
			boolean matchesAudioService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio58350_PlaylistManager.getPlaylist();
			// Same install as LOADED, but with no save and no playback UI refresh. The refresh
			// spinner is hidden afterwards even when the playlist is null.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshTrackList(activity.getListView());
				activity.updateIndicators();
					
				// If the service was playing our playlist, give it the new one
				if (matchesAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
				
			// Hide the progress indicator
			activity.hideRefreshProgress();
		} else if ("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra leaves the spinner visible.
			String statusText = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// Only ERROR_EXPANDING is handled here: it clears the spinner that expandPlaylist
				// showed.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
