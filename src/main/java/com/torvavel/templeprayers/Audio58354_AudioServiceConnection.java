/*
 * Connects Audio58354 to the audio service. On connection it stores the service, marks it bound
 * and refreshes the playback UI. It then reconciles the activity's playlist with the service's and
 * updates the shuffle and repeat indicators. Either the service takes the activity's list, or the
 * activity takes the service's copy of the same list.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58354_AudioServiceConnection implements ServiceConnection {

    /**
     * Host whose audioService, serviceBound, playlist and list this connection updates.
     */
    final Audio58354 activity;

    Audio58354_AudioServiceConnection(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        // A paused service starts the paused display (the blinking time) as soon as the activity binds.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTicker.start();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's. Otherwise the
            // service's copy of this playlist wins, and the adapter is switched to it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that is a different list is left alone, so the
                // service keeps playing it and the activity keeps its own.
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.syncPlaylist();
                    // In both branches the service's play mode comes from the activity's
                    // streamMode.
                    this.activity.audioService.setPlayMode(this.activity.streamMode);
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlayMode(this.activity.streamMode);
            }

            // On first start the list is shown now that the service is bound, which lets it autoplay.
            if (this.activity.firstStart) {
                // Runs whichever branch above was taken, as long as the activity has a playlist.
                this.activity.updateList(this.activity.getListView());
            }
        }

        // Runs even when the activity has no playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
