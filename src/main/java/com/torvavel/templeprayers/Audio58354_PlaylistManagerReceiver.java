/*
 * Applies Audio58354's playlist manager broadcasts. A loaded or expanded playlist becomes the
 * activity's playlist with the user's repeat and shuffle modes, then is synced, listed and, when
 * the service had no playlist or was on the old one, handed to the audio service. Loaded playlists
 * are also saved and refresh the playback UI and a paused ticker, while expansion hides the
 * progress indicator. A not-loaded result starts expansion, and an expansion error hides the
 * indicator.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for playlist loading/saving broadcasts.
 */
public class Audio58354_PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Host activity whose playlist, service and views each branch updates.
	 */
	final Audio58354 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param theActivity
	 * 	The host activity.
	 */
	public Audio58354_PlaylistManagerReceiver(Audio58354 theActivity) {
		super();
		activity = theActivity;
	}

	/**
	 * Updates the ListView content if a playlist
	 * is loaded.
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(
		Context context, Intent intent) {
		
		String action = intent.getAction();	
		
		if ("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist. It is also true when the service has no playlist.
			boolean serviceIsPlayingCurrent =
				(activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Read from preferences before the swap and re-applied, so the loaded file does not
			// override the user's modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
						
			// Read from the manager's static state; null leaves the playlist and list untouched.
			Playlist newPlaylist = Audio58354_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
					
				activity.updateList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Only the loaded branch writes the playlist back; the expanded branch does not
				// save.
				activity.savePlaylist();
				
				// True only with a non-null service, so audioService cannot be null inside.
				if (serviceIsPlayingCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();	
				}
				
				activity.updatePlaybackUi();
				
				// A paused service restarts the ticker, matching the Paused handling in
				// AudioServiceReceiver.
				if ((activity.audioService != null)
					&& activity.isPlayingPlaylist()
					&& (activity.audioService.getState() == PlayerState.Paused)) {
					
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		}
		else if ("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no stored playlist could be loaded, it is built by expanding instead.
			activity.expandPlaylist();
		}
		else if ("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same pre-swap test; for example, a service with no playlist gives true, one on
			// another playlist gives false, and no service gives false.
			boolean serviceIsPlayingCurrent =
				(activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Audio58354_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
					
				activity.updateList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (serviceIsPlayingCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();	
				}
			}

			// Hidden even when the manager returned no playlist.
			activity.hideProgressIndicator();
		}
		else if ("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Unused
		}
		else if ("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra is ignored.
			String state = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
			
			if (state != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(state);

				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				// Error statuses other than ERROR_EXPANDING leave the UI unchanged.
				default:
					break;
				}
			}
		}
	}
}
