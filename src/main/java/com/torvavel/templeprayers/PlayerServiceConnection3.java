package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

    final Audio58354 activity;

    PlayerServiceConnection3(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        Audio58354.updateControls();
        // A paused service is resumed as soon as the activity binds.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio58354.resumePlayback(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's. Otherwise the
            // service's playlist wins when they differ, and the adapter is switched to it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.isDifferent(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setPosition(Audio58354.getSavedPosition());
                    Audio58354.getSavedPosition();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPosition(Audio58354.getSavedPosition());
            }

            Audio58354.getSavedPosition();
            // Saved list and track-info state are only restored on first start.
            if (this.activity.firstStart) {
                Audio58354.restoreListState(this.activity);
                Audio58354.restoreTrackInfo(this.activity);
            }
        }

        Audio58354.finishServiceSetup(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
