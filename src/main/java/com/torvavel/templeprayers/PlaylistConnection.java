package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistConnection implements ServiceConnection {

	final Audio58356 audio;


	PlaylistConnection(Audio58356 audio) {
		this.audio = audio;
	}

	/**
	 * Marks a start as pending and asks the cache service to load its saved file. Disconnect
	 * clears the flag and the cache state.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.pendingStart = true;
		audio.audioCacheService.requestLoad("Audio58356_cache.dat");
		Audio58356.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.pendingStart = false;
		Audio58356.clearCacheState(audio);
		Audio58356.getPlayMode();
	}
}
