/*
 * Binds Audio58355 to its AudioService. On connect it stores the service, marks it bound,
 * refreshes the seek bar, reconciles the activity's playlist with the service's, and refreshes the
 * shuffle and repeat icons. It reads and writes the activity's audioService, serviceBound,
 * playlist, firstStart and progressTicker fields directly. progressTicker must already be set
 * whenever the service may be paused. On disconnect only the bound flag changes.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio58355_AudioServiceConnection implements ServiceConnection {

    final Audio58355 activity;

    Audio58355_AudioServiceConnection(Audio58355 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A paused service shows the paused display (blinking time) as soon as the activity binds.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTicker.start();
        }

        // audioService has already been dereferenced above, so in practice a null activity
        // playlist is what skips the whole reconciliation, including the first-start refresh.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's. Otherwise the
            // service's copy of this playlist wins, and the adapter follows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlayMode(this.activity.podcastMode);
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlayMode(this.activity.podcastMode);
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }

            // On a fresh start the saved list position is restored and auto-play is checked.
            if (this.activity.firstStart) {
                this.activity.refreshList(this.activity.getListView());
            }
        }

        // Runs whether or not a playlist was reconciled, taking both modes from the activity.
        this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
