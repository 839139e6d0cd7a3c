package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio58349 activity;

	AudioServiceConnection( Audio58349 activity ) {

		this.activity = activity;
	}

	@Override
	public final void onServiceConnected( ComponentName componentName, IBinder binder ) {

		// The binder is assumed to be a ServiceBinder that wraps an AudioService.
		activity.audioService = (AudioService) ( (ServiceBinder<?>) binder ).getService();
		activity.serviceBound = true;

		activity.updatePlaybackUi();
		Audio58349.refreshPlayback();

		if ( activity.audioService.getState() == PlaybackState.Paused ) {
			Audio58349.syncPausedState( activity );
		}
		
		if ( ( activity.playlist != null ) && ( activity.audioService != null ) ) {

			final Playlist servicePlaylist = activity.audioService.getPlaylist();

			// An empty or missing service playlist is given this list's playlist.
			if ( ( servicePlaylist == null ) || ( servicePlaylist.size() == 0 ) ) {

				activity.audioService.setPlaylist( activity.playlist );
				activity.audioService.refresh();
				activity.audioService.applyPlaybackOptions( Audio58349.loadPlaybackOptions() );

			} else if ( activity.playlist.needsUpdate( servicePlaylist ) ) {

				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.applyPlaybackOptions( Audio58349.loadPlaybackOptions() );

				Audio58349.loadPlaybackOptions();

				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( servicePlaylist );

				}
			}

			Audio58349.loadPlaybackOptions();
			
			// The saved list position is restored only on the initial load.
			if ( activity.initialLoad ) {

				Audio58349.restoreListPosition( activity );
				Audio58349.restoreSavedList( activity );
			}
		}

		Audio58349.finishConnect( activity );
	}

	@Override
	public final void onServiceDisconnected( ComponentName componentName ) {

		// Only the flag is cleared; the audioService reference is kept.
		activity.serviceBound = false;
	}
}
