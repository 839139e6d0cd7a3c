/*
 * Connects the Audio58358 activity to the audio playback service. On connection it stores the
 * service and refreshes the seek bar. It starts progressTicker if the player is paused, then
 * reconciles the activity's playlist with the service's. Last, it refreshes the shuffle and repeat
 * indicators. Disconnection only drops the connected flag.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58358_AudioServiceConnection implements ServiceConnection {
    final Audio58358 activity;

    Audio58358_AudioServiceConnection(Audio58358 audio58358) {
        this.activity = audio58358;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a binder from a service in this process that returns a
        // ServiceBinder.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            // A paused player starts progressTicker; the player receiver stops it again on
            // Preparing, Playing and Stopped.
            this.activity.progressTicker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist lastPlaylist = this.activity.audioService.getPlaylist();
            // A service with a null or empty playlist adopts this activity's playlist.
            if (lastPlaylist == null || lastPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlayMode(this.activity.playbackType);
            } else if (this.activity.playlist.isSamePlaylist(lastPlaylist)) {
                this.activity.playlist = lastPlaylist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlayMode(this.activity.playbackType);
                // The adapter can be null, so it is swapped only when present.
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(lastPlaylist);
                }
            }
            // The fresh-start list update (and its autoplay) also waits for the service.
            if (this.activity.firstStart) {
                this.activity.updateList(this.activity.getListView());
            }
        }
        // Runs even when the activity has no playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last value.
        this.activity.serviceConnected = false;
    }
}
