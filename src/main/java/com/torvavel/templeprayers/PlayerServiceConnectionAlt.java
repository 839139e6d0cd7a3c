package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio58355 activity;

    PlayerServiceConnectionAlt(Audio58355 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio58355.updateControls();
        // A paused service is resumed as soon as the activity binds.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio58355.resumePlayback(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's. Otherwise the
            // service's playlist wins when they differ, and the adapter follows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPosition(Audio58355.getSavedPosition());
            } else if (this.activity.playlist.isDifferent(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPosition(Audio58355.getSavedPosition());
                Audio58355.getSavedPosition();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }

            Audio58355.getSavedPosition();
            // Saved list and track-info state are only restored when needsPlaylistSync is set.
            if (this.activity.needsPlaylistSync) {
                Audio58355.restoreListState(this.activity);
                Audio58355.restoreTrackInfo(this.activity);
            }
        }

        Audio58355.finishServiceSetup(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
