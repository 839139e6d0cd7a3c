/*
 * On connect, stores the AudioService on Audio58352, refreshes the seek bar and resumes the blink
 * for a paused player. It then reconciles playlists: the activity's list seeds an empty service,
 * or the service's own instance is adopted when it holds the same items. Shuffle and repeat icons
 * are refreshed last from the activity's modes.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles its playlist with the activity's playlist.
 */
final class Audio58352_AudioServiceConnection implements ServiceConnection
{
	final Audio58352 activity;
	
	
	Audio58352_AudioServiceConnection(final Audio58352 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// Assumes the binder is a ServiceBinder holding an AudioService.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlayerState.Paused)
		{
			// Resuming from paused state.
			// Update the paused state display.
			
			activity.startTimeBlink();
		}
		
		// Sync the playlist with the one loaded by the audio service
		
		if (activity.playlist != null && activity.audioService != null)
		{
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			// A null or empty service playlist is seeded from the activity. A nonempty one is
			// adopted only with the same items; otherwise both are left unchanged.
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				if (activity.playlist.isSamePlaylist(servicePlaylist))
				{
					// Both now share one playlist instance, so the adapter is repointed to it.
					activity.playlist = servicePlaylist;
					
					activity.audioService.syncPlaylist();
					// The activity's streamType reaches the service in both the adopt and seed
					// paths, but not when the playlists differ.
					activity.audioService.setPlayMode(activity.streamType);
					
					final PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.setPlaylist(activity.playlist);
					}
				}
			}
			
			else
			{
				// Example: a freshly started service with a null or size-0 playlist receives the
				// activity's instance, so both share it from here on.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setPlayMode(activity.streamType);
			}
			
			// The list is refreshed, and may autoplay, only when freshStart is set.
			if (activity.freshStart)
			{
				activity.refreshListAdapter(activity.getListView());
			}
		}
		
		// The icons are refreshed even when no playlist was synced or the activity has none.
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
