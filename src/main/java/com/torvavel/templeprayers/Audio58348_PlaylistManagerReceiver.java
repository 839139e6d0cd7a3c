/*
 * Applies Audio58348_PlaylistManager results to Audio58348. LOADED and EXPANDED both take the
 * manager's static current playlist, give it the activity's existing repeat and shuffle modes, and
 * refresh the list and indicators. They pass the playlist to the audio service when the service
 * held the old playlist or none. LOADED also saves the playlist and rebuilds the playback UI.
 * NOT_LOADED calls expandPlaylist. The EXPANDED branch and the ERROR_EXPANDING case are the places
 * where the progress indicator is hidden.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists produced by the manager service into the activity and the player.
 */
public class Audio58348_PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58348 activity;

    public Audio58348_PlaylistManagerReceiver(Audio58348 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays false for every action other than LOADED and EXPANDED.
        boolean updateService = false;
        String action = intent.getAction();
        if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it compares the service with the
            // old playlist. The service is updated when it had no playlist or was holding the old
            // one.
            updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Preserve repeat and shuffle modes
            RepeatMode repeatMode = activity.getRepeatMode();
            // Both modes are captured before activity.playlist is replaced below, so the new
            // playlist takes on the activity's current settings.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            // Get the loaded playlist and update any references to it
            Playlist remotePlaylist = Audio58348_PlaylistManager.getCurrentPlaylist();
            // A null result skips everything below, including the save and the UI rebuild, and
            // nothing else signals it.
            if (remotePlaylist != null) {
                // The stored modes read above override whatever the loaded playlist carried.
                activity.playlist = remotePlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist runs on every install, apart from the setPlaylist and
                // syncPlaylist calls guarded by updateService below.
                activity.syncServicePlaylist(activity.playlist);
            
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Save the playlist
                activity.savePlaylist();

                // Example: the service plays playlist A and A is reloaded, so isSamePlaylist is
                // true and the service gets the new copy. If the service plays a different
                // playlist, it keeps that playlist.
                if (updateService) {
                    // Update playback service with the updated playlist
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                // Runs whether or not the service was updated.
                activity.updatePlaybackUi();

                // A paused player gets its timer started again after the UI rebuild.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    // This point can be reached even when updateService was false, because the
                    // enclosing test does not use that flag. The ticker is started only if it
                    // exists.
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing stored playlist falls back to building and expanding one from resources.
            activity.expandPlaylist();
        } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {   // Got the playlist
            // Same ordering rule as for PLAYLIST_LOADED, but the expanded playlist is not saved
            // from here.
            updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Preserve repeat and shuffle modes
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            // Get the loaded playlist and update any references to it
            Playlist remotePlaylist = Audio58348_PlaylistManager.getCurrentPlaylist();
            // Same install steps as LOADED, but without savePlaylist and updatePlaybackUi.
            if (remotePlaylist != null) {
                activity.playlist = remotePlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
            
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (updateService) {
                    // Update playback service with the updated playlist
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            
            // The spinner is hidden even when no playlist came back.
            activity.hideProgressIndicator();
        } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do after a save.
        } else if ("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra skips the switch and leaves the spinner shown.
            String statusText = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                // Example: STATUS "ERROR_EXPANDING" hides the spinner, and any other valid
                // constant name does nothing.
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
