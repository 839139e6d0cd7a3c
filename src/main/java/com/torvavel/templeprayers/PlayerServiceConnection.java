package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Syncs the activity with the player service once the service is bound.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Audio58346 activity;

	PlayerServiceConnection(Audio58346 playeractivity) {
        activity = playeractivity;
    }

	@Override
	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        // A paused state has to be drawn explicitly after the general UI update.
        if(activity.audioService.getPlaybackState() == PlaybackState.Paused) {
        	activity.showPausedState();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // If the service has no tracks, it takes the activity's playlist.
            if (playlist1 == null || playlist1.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.notifyTrackChange(Audio58346.MSG_TRACK_CHANGE_DELAY);
            } else
            if (activity.playlist.hasSameTracks(playlist1)) {
            	activity.playlist = playlist1;
                activity.audioService.reloadPlaylist();
                activity.audioService.notifyTrackChange(Audio58346.MSG_TRACK_CHANGE_DELAY);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null) playlistadapter.setPlaylist(playlist1);
            }
            if (activity.initialLoad) {
            	activity.hidePlaylistEmptyView();
                activity.showPlaylistView();
            }
        }
        // The monitor starts even when the activity has no playlist.
        activity.startServiceMonitor();
    }

	@Override
	public final void onServiceDisconnected(ComponentName classname) {
        activity.serviceBound = false;
    }

}
