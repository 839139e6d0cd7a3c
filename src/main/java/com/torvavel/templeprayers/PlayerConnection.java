package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {

	final Audio58356 audio;


	PlayerConnection(Audio58356 audio) {
		this.audio = audio;
	}

	/**
	 * Once bound, syncs the seek bar and state. It then adopts the service's non-empty playlist
	 * when it is the same playlist, or hands the local playlist to an empty service.
	 * The mode indicators are refreshed always, even without a playlist.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.startTimeBlink();
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (audio.playlist.isSamePlaylist(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.syncPlaylist();
					audio.audioService.setPlayMode(audio.streamMode);
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service gets the playlist before the resync and play mode are applied.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService.setPlayMode(audio.streamMode);
			}

			if (audio.initialLoad) {
				audio.refreshListAdapter(audio.getListView());
			}
		}

		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
