package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio58357 activity;

    PlayerServiceConnection4(Audio58357 audio58357) {
        this.activity = audio58357;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a binder from a service in this process that returns a
        // ServiceBinder.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlayerControls();
        Audio58357.logState();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio58357.showPausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist lastPlaylist = this.activity.audioService.getPlaylist();
            // A service with a null or empty playlist adopts this activity's playlist.
            if (lastPlaylist == null || lastPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setClientTag(Audio58357.getClientTag());
            } else if (this.activity.playlist.matches(lastPlaylist)) {
                this.activity.playlist = lastPlaylist;
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setClientTag(Audio58357.getClientTag());
                Audio58357.getClientTag();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(lastPlaylist);
                }
            }
            Audio58357.getClientTag();
            // Selection is synced before playback.
            if (this.activity.needsInitialSync) {
                Audio58357.syncSelection(this.activity);
                Audio58357.syncPlayback(this.activity);
            }
        }
        // Runs even when the activity has no playlist.
        Audio58357.updatePlaybackUi(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last value.
        this.activity.serviceBound = false;
    }
}
