/*
 * Reacts to Audio58355_PlaylistManager broadcasts. A loaded or expanded list replaces the
 * activity's list, keeping the current repeat and playlist modes. A failed load starts an
 * expansion, and an expansion error hides the refresh spinner. The new list comes from the
 * manager's static getter. It is then handed to syncServicePlaylist, shown in the list view and
 * reflected in the mode icons.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists delivered by the manager.
 */
public class Audio58355_PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio58355 activity;

	public Audio58355_PlaylistManagerReceiver(Audio58355 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the list is swapped, so it compares against the old list. A service
			// with no list counts as the same.
			boolean serviceIsPlayingSamePlaylist = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Both modes are read before the swap, so the new list inherits the user's current
			// repeat and playlist mode.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The list is passed through the manager's static field; the broadcast carries no
			// playlist.
			Playlist newList = Audio58355_PlaylistManager.getCurrentPlaylist();
			if (newList != null)
			{
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Called for every loaded list, whereas the setPlaylist call below runs only when
				// the service was on the old list.
				activity.syncServicePlaylist(activity.playlist);
		
				activity.refreshList(activity.getListView());

				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// A loaded list is written back at once; an expanded list is saved by the manager
				// itself (SAVE_AFTER_EXPANDING).
				activity.savePlaylist();
				
				// With no service this flag is false, so the service calls below never see a null
				// audioService. A service playing another list keeps it.
				if (serviceIsPlayingSamePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				// After the swap the seek bar is refreshed, and the blinking time is restarted if
				// the service is paused on this list.
				activity.updateSeekBar();
					
				if (activity.audioService != null && activity.isPlayingPlaylist())
				{			
					PlayerState state = activity.audioService.getState();
					if (state == PlayerState.Paused)
					{
						if (activity.progressTicker != null)
							activity.progressTicker.start();
					}
				}					
			}
		}
		else
			if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A missing or stale saved list is rebuilt by expanding.
				activity.expandPlaylist();
			}
			else
				if ("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
				{
					// Same sequence as PLAYLIST_LOADED, except the list is not saved and the seek
					// bar and ticker are not touched.
					boolean serviceIsPlayingSamePlaylist = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
					RepeatMode repeatMode = activity.getRepeatMode();
					PlaylistMode playlistMode = activity.getPlaylistMode();
					Playlist newList = Audio58355_PlaylistManager.getCurrentPlaylist();
					if (newList != null)
					{
						activity.playlist = newList;
						activity.playlist.setRepeatMode(repeatMode);
						activity.playlist.setPlaylistMode(playlistMode);

						activity.syncServicePlaylist(activity.playlist);
			
						activity.refreshList(activity.getListView());

						activity.updateShuffleIcon(activity.getPlaylistMode());
						activity.updateRepeatIcon(activity.getRepeatMode());

						if (serviceIsPlayingSamePlaylist)
						{
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
						}
					}
					// Hidden even when no list came back.
					activity.hideRefreshSpinner();
				}
				else
					if (!"com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
							&& "com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.ERROR".equals(action))
					{
						String statusCode = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
						if (statusCode != null)
						{
							// An unknown status name makes valueOf throw.
							PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
							// Only ERROR_EXPANDING hides the spinner; every other status is
							// ignored.
							switch (status)
							{
								case ERROR_EXPANDING:
								{
									activity.hideRefreshSpinner();
									break;
								}
								default:
								{
									break;
								}
							}
						}
					}
	}
}
