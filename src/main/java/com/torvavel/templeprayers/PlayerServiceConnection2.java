/*
 * Binder callbacks that attach the audio player service to the activity and bring the two into
 * line. On connect, the service reference and the bound flag are set first, the playback UI is
 * refreshed, and the progress ticker starts if playback is paused. The activity's playlist is then
 * given to a service that has none, or replaced by the service's own when both describe the same
 * playlist. The shuffle and repeat indicators are redrawn last.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

    final Audio58348 activity;

	PlayerServiceConnection2(Audio58348 playeractivity) {
        activity = playeractivity;
    }

	@Override
	public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        if(activity.audioService.getState() == PlayerState.Paused) {
        	activity.progressTicker.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so the activity's list is pushed to the
            // service.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setPlayMode(activity.playbackType);
            } else
            if (activity.playlist.isSamePlaylist(servicePlaylist)) {
            	// After this, the activity and its adapter hold the same Playlist object as the
            	// service.
            	activity.playlist = servicePlaylist;
                activity.audioService.syncPlaylist();
                activity.audioService.setPlayMode(activity.playbackType);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null) playlistadapter.setPlaylist(servicePlaylist);
            }
            if (activity.initialLoad) {
            	activity.updateList(activity.getListView());
            }
        }
        // The indicators are refreshed even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

	@Override
	public final void onServiceDisconnected(ComponentName classname) {
        activity.serviceBound = false;
    }

}
