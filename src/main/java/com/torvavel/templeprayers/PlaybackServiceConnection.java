/*
 * Connects the activity to the audio service. On connect it stores the service, refreshes the seek
 * bar and ticker, and reconciles the activity's playlist with the service's. It then updates the
 * shuffle and repeat indicators. On disconnect it only clears isServiceBound.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
	final Audio58351 activity;
	
	
	PlaybackServiceConnection(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// Assumes the binder is a ServiceBinder; any other binder makes the cast throw.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.isServiceBound = true;
		
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlayerState.Paused)
		{
			// Resuming from paused state.
			// Update the paused state display.
			
			activity.progressTicker.start();
		}
		
		// Sync the playlist with the one loaded by the audio service
		
		if (activity.playlist != null && activity.audioService != null)
		{
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			// A null or empty service playlist is replaced by the activity's. A non-empty one that
			// isSamePlaylist is adopted as the activity's instance, so both share one object. A
			// different non-empty playlist is left alone, with no sync or play-mode call.
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				if (activity.playlist.isSamePlaylist(servicePlaylist))
				{
					activity.playlist = servicePlaylist;
					
					activity.audioService.syncPlaylist();
					activity.audioService.setPlayMode(activity.playerType);
					
					final PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.setPlaylist(activity.playlist);
					}
				}
			}
			
			else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setPlayMode(activity.playerType);
			}
			
			// The list is set up with the service (and may start playing) only when firstStart is set.
			if (activity.firstStart)
			{
				activity.updateListAdapter(activity.getListView());
			}
		}
		
		// Indicators refresh even when the activity has no playlist.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// The audioService field keeps its last value; only the bound flag changes.
		activity.isServiceBound = false;
	}
}
