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
	 * when the local one needs updating, or hands the local playlist to an empty service.
	 * finishConnect always runs, even without a playlist.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio58356.syncPlaybackState();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio58356.handlePaused(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (audio.playlist.needsUpdate(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.reload();
					audio.audioService.setPlayMode(Audio58356.getPlayMode());
					Audio58356.getPlayMode();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service gets the playlist before reload and play mode are applied.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reload();
				audio.audioService.setPlayMode(Audio58356.getPlayMode());
			}

			Audio58356.getPlayMode();
			if (audio.initialLoad) {
				Audio58356.startInitialLoad(audio);
				Audio58356.finishInitialLoad(audio);
			}
		}

		Audio58356.finishConnect(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
