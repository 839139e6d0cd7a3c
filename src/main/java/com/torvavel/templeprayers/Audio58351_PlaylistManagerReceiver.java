/*
 * Applies Audio58351_PlaylistManager results to Audio58351. A loaded or expanded playlist replaces
 * the activity's playlist and takes the saved repeat and shuffle modes. It then refreshes the list
 * and indicators, and it is pushed to the audio service when the service holds no playlist or the
 * same one. A failed load triggers expansion, and expansion ends, or fails, by hiding the refresh
 * spinner. The playlist comes from the manager's static getPlaylist, not from the intent.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast listener for playlist manager messages.
 */
public class Audio58351_PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity to use when in a context.
     */
    final Audio58351 activity;
    
    /**
     * Creates a new Activity context for the listener.
     * 
     * @param activity The parent activity to use as context.
     */
    public Audio58351_PlaylistManagerReceiver(Audio58351 activity)
    {
        super();
        this.activity = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Every matched action carries the Audio58351.PlaylistManager prefix, and any other action
        // falls through all branches without effect.
        String action = intent.getAction();
        if ("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Hand the new playlist to the service only if it had no playlist or this one.
            boolean shouldSync = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            // Both modes are read from preferences before the swap, so the loaded playlist takes
            // the saved modes.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null result from the manager skips every update below, including the save.
            Playlist playlist = Audio58351_PlaylistManager.getPlaylist();
            if (playlist != null)
            {
                // shouldSync was computed against the old visible playlist; it has to stay above
                // this assignment.
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist is called for every loaded playlist, while the direct
                // setPlaylist and syncPlaylist calls below run only when shouldSync holds.
                this.activity.syncServicePlaylist(this.activity.playlist);
                
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // A loaded playlist is saved again right away.
                this.activity.savePlaylist();
                // Example: the service holds A and the page showed A before the load, so
                // shouldSync is true and the new list replaces A in the service. If the service
                // held B, it keeps B.
                if (shouldSync)
                {
                    // audioService is non-null here because shouldSync already required it.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.updateSeekBar();
                // A paused service starts the blinking time display, as the Paused broadcast
                // would.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist())
                {
                    if (this.activity.audioService.getState() == PlayerState.Paused)
                    {
                        if (this.activity.progressTicker != null)
                        {
                            this.activity.progressTicker.start();
                        }
                    }
                }
            }
        }
        else if ("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When no saved playlist could be loaded, it is built by expanding.
            this.activity.expandPlaylist();
        }
        else if ("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Hand the new playlist to the service only if it had no playlist or this one.
            boolean shouldSync = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            // Modes are captured before the swap here too, so the expanded playlist also takes the
            // saved modes.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio58351_PlaylistManager.getPlaylist();
            if (playlist != null)
            {
                // Same steps as PLAYLIST_LOADED, except that the playlist is not saved here.
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Unlike the loaded case, no seek bar update or ticker start follows, so a paused
                // service's display stays as it was.
                if (shouldSync)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }

            // The spinner is hidden even when the manager returned no playlist.
            this.activity.hideRefreshProgress();
        }
        else if ("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.torvavel.templeprayers.PlaylistManager.extra.STATUS");
            // A missing STATUS extra means the error is ignored entirely.
            if (statusText != null)
            {
                // STATUS has to name a PlaylistStatus constant. Only ERROR_EXPANDING changes the
                // display.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                // Example: "ERROR_EXPANDING" hides the spinner, any other valid name does nothing,
                // and an unknown name throws IllegalArgumentException from valueOf.
                switch (status)
                {
                    case ERROR_EXPANDING:
                    	// This matches the end of PLAYLIST_EXPANDED, so a failed expansion does
                    	// not leave the spinner showing.
                    	this.activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
