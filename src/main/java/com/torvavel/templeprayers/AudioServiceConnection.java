/*
 * Links the player activity to the bound audio service. On connect it stores the service,
 * refreshes playback UI, and reconciles the activity's playlist with the service's; on disconnect
 * it only clears the bound flag.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio58350 activity;

	AudioServiceConnection( Audio58350 activity ) {

		this.activity = activity;
	}

	@Override
	public final void onServiceConnected( ComponentName componentName, IBinder binder ) {

		activity.audioService = (AudioService) ( (ServiceBinder<?>) binder ).getService();
		activity.serviceBound = true;

		activity.updatePlaybackUi();

		// A paused player starts the blinking time display right after binding.
		if ( activity.audioService.getState() == PlayerState.Paused ) {
			activity.startTimeBlink();
		}
		
		if ( ( activity.playlist != null ) && ( activity.audioService != null ) ) {

			final Playlist servicePlaylist = activity.audioService.getPlaylist();

			// An empty or null service playlist takes the activity's; a matching one is adopted so
			// activity, adapter and service share one instance; any other playlist is left
			// playing.
			if ( ( servicePlaylist == null ) || ( servicePlaylist.size() == 0 ) ) {

				activity.audioService.setPlaylist( activity.playlist );
				activity.audioService.syncPlaylist();
				activity.audioService.setPlayMode( activity.playbackMode );

			} else if ( activity.playlist.isSamePlaylist( servicePlaylist ) ) {

				activity.playlist = servicePlaylist;
				activity.audioService.syncPlaylist();
				activity.audioService.setPlayMode( activity.playbackMode );

				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( servicePlaylist );

				}
			}
			
			// On first load the track list is redrawn after reconciliation.
			if ( activity.firstLoad ) {

				activity.refreshTrackList( activity.getListView() );
			}
		}

		activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected( ComponentName componentName ) {

		activity.serviceBound = false;
	}
}
