/*
 * Shows one audio playlist as a list with transport controls, a seek bar, shuffle and repeat
 * indicators and per-track context actions, and drives playback through a bound AudioService.
 * onCreate builds the views and either builds the playlist straight from resource arrays or asks
 * the playlist manager service to load it. onStart binds the audio service and registers three
 * broadcast receivers. onStop saves the playlist, unbinds and unregisters them. The visible
 * playlist is handed to the service on play, shuffle and repeat changes, and those two modes are
 * kept in shared preferences. Track info is fetched by background tasks started from dialog
 * preparation, and ringtone setting, caching and playlist saving run in separate services started
 * with intents.
 */
package com.torvavel.templeprayers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the play, pause, previous and next buttons and the shuffle and
 * repeat indicator boxes, all wired in onCreate; the list rows are handled through onListItemClick
 * and the context menu.
 */
public class Audio58351 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean firstRunDone = true;
    
    /**
     * Decides how the action bar's home button is set up.
     */
    private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
    
    /**
     * Saved list position to restore in <code>onResume()</code>.
     */
    private Parcelable listState;

    /**
     * Do we need to show a progress bar for the ActionBar refresh item once it exists?
     */
    private boolean startProgressWhenReady;
    
    /**
     * True if we should have a refresh option on the menu.
     */
    private boolean needRefreshAction;
    
    /**
     * The refresh item from the menu.
     */
    private MenuItem refreshMenuItem;

    /**
     * True while the non-configuration instance is being retained.
     */
    private boolean retainingInstance;
    
    /**
     * The visible playlist, which may not be the same as the audio service's playlist.
     */
    Playlist playlist;
    
    /**
     * The player type read from the podcast preferences.
     */
    StreamMode playerType = StreamMode.STREAM;
    
    /**
     * The theme ID to use when creating the UI.
     */
    int themeId = -1;
    
    /**
     * Prevents multiple toast messages from appearing.
     */
    private Toast toast = null;

    /**
     * The track title view.
     */
    private TextView trackTitleView;
    
    /**
     * The view showing the track information.
     */
    private View trackInfoView;
    
    /**
     * Shows the total time of the current track.
     */
    private TextView totalTimeView;
    
    /**
     * Shows the elapsed time of the current track.
     */
    TextView currentTimeView;
    
    /**
     * The audio service that plays the selected sound.
     */
    AudioService audioService;

    /**
     * Have we bound to the audio service?
     */
    boolean isServiceBound = false;
    
    /**
     * Flag used to prevent multiple binding tasks from occurring.
     */
    private boolean bindingInProgress = false;
    
    boolean cacheServiceBound;
    
    /**
     * Allows setting a track as the ringtone.
     */
    private boolean ringtoneEnabled = true;

    /**
     * Allows setting a track as the notification sound.
     */
    private boolean notificationSoundEnabled = true;

    /**
     * Allows setting a track as the alarm sound.
     */
    private boolean alarmSoundEnabled = true;
    
    /**
     * Allows showing the Share context menu item.
     */
    private boolean shareEnabled = true;

    /**
     * Allows showing the Share menu item.
     */
    private boolean shareMenuEnabled = true;
    
    /**
     * Tracks the current seek position.
     */
    SeekBar seekBar;
    
    boolean timeHidden = false;
    
    /**
     * The status message to be displayed.
     */
    String statusText;

    /**
     * The task used to load track metadata.
     */
    TrackInfoTask trackInfoTask;
    
    /**
     * The audio item used to get metadata (e.g., title, artist).
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Background task that is cancelled when the activity stops.
     */
    private AudioPlayerCacheSyncTask cacheSyncTask;

    /**
     * True if the playlist can be expanded by the playlist manager.
     */
    private boolean playlistIsExpandable;

    /**
     * Posts work from the dialog preparation back to the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Allows the Activity to respond to events coming from the audio service.
     */
    private Audio58351_AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Allows the Activity to respond to events coming from the playlist manager.
     */
    private Audio58351_PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * True after a fresh start until the list has been set up with the audio service.
     */
    boolean firstStart;
    
    /**
     * The display rotation when the activity was created.
     */
    private int displayRotation = -1;
    
    /**
     * The audio cache service, when bound.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Allows the Activity to respond to the ringtone selection result.
     */
    private Audio58351_SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * Blinks the current time display while playback is paused.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio58351_BlinkRunnable(this));

    /**
     * Updates the seek bar while playing.
     */
    Runnable progressRunnable = new UpdateProgressRunnable(this);

    /**
     * True while the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listPositionOffset;

    /**
     * Track information shown in the track info dialog.
     */
    String trackInfoTitle;
    /**
     * These five strings and trackInfoTitle are written to and read back from the instance state
     * under matching "TrackInfo..." keys, and onPrepareDialog shows them in dialog 2. An empty or
     * null value hides that field's heading, line and text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Scroll position of the track info dialog.
     */
    int trackInfoScrollY;

    /**
     * Filled from a drawable in onCreate; onDestroy clears both its drawables and the reference.
     */
    private ImageView backgroundImage;
    /**
     * The play and pause buttons are looked up lazily and may be null if the layout has no such
     * view; updatePlayPauseButtons shows one and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    PendingRequest pendingRequest;
	
	/** {@inheritDoc} */
	@Override
	protected void onUserLeaveHint()
	{
	}

    /**
     * Connects the activity to the audio service.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);

    /**
     * Connects the activity to the audio caching service.
     */
    private ServiceConnection audioCacheConnection = new Audio58351_CacheServiceConnection(this);

	/**
       * Returns text that can be used as a track description.
       * 
       * @param item The audio item containing the title and optional artist, album,
       * and year.
       * @return A description of the track.
       */
      private String buildNowPlayingText(AudioItem item)
      {
          // Builds "title (artist, album, year)", leaving out empty parts and dropping the
          // parentheses when all three are empty. For example, title "Song" with artist "Band" and
          // no album or year gives "Song (Band)". With no title the file name alone is used, and
          // with neither the text is empty.
          StringBuilder sb = null;
          if (item != null)
          {
              String title = item.getTitle();
              if (title != null && title.length() > 0)
              {
                  String artist = item.getArtist();
                  String album = item.getAlbum();
                  String year = item.getYear();
                  boolean hasArtist = (artist != null && artist.length() > 0);
                  boolean hasAlbum = (album != null && album.length() > 0);
                  boolean hasYear = (year != null && year.length() > 0);
                  
                  // With a title but no artist, album or year, the text is the bare title with no
                  // empty parentheses.
                  if (!hasArtist && !hasAlbum && !hasYear)
                  {
                      sb = new StringBuilder(title);
                  }
                  else
                  {
                      sb = new StringBuilder(title);
                      sb.append(" (");
                      // The nesting places a comma only between parts that exist. Artist and year
                      // alone give "Band, Y", album alone gives "Album", and all three give "Band,
                      // Album, Y", each wrapped in the parentheses added above and below.
                      if (hasArtist)
                      {
                          sb.append(artist);
                          if (hasAlbum)
                          {
                              sb.append(", ");
                              sb.append(album);
                              if (hasYear)
                              {
                                  sb.append(", ");
                                  sb.append(year);
                              }
                          }
                          else if (hasYear)
                          {
                              sb.append(", ");
                              sb.append(year);
                          }
                      }
                      else if (hasAlbum)
                      {
                          sb.append(album);
                          if (hasYear)
                          {
                              sb.append(", ");
                              sb.append(year);
                          }
                      }
                      else if (hasYear)
                      {
                          sb.append(year);
                      }
                      
                      sb.append(')');
                  }

                  // For items that share their URI, it is appended after a space, so "Song (Band)"
                  // becomes "Song (Band)" followed by a space and the URI.
                  if (item.shouldShareUri())
                  {
                      if (sb.length() > 0)
                      {
                          sb.append(' ');
                      }
                      
                      sb.append(item.getUri());
                  }
              }
              else
              {
            	  // The item has no track title, so fall back to its file name.
                  String filename = item.getUri();
                  // A null or empty URI leaves sb null, which the return below turns into an empty
                  // string.
                  if (filename != null && filename.length() > 0)
                  {
                      sb = new StringBuilder(item.getUri());
                  }
              }
          }

          // Non-empty text goes through the listening_to format; a null item or one with neither
          // title nor URI gives "", so callers fall back to the app title.
          return (sb != null && sb.length() > 0) ? this.getString(R.string.listening_to, sb.toString()) : "";
      }
    
    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only forwards the result; this activity starts nothing for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
     * Starts a background service that sets the selected track as a ringtone.
     * 
     * @param position The playlist index of the track.
     * @param ringtoneType The <code>RingtoneManager</code> type to set.
     */
    private void setItemAsRingtone(int position, int ringtoneType)
    {
        // Setting a sound needs mounted external storage. Otherwise a long toast names the
        // requested type, using getRingtoneTypeName.
        String externalStorageState = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
            if (this.playlist != null)
            {
                // An out-of-range position yields null here rather than an exception, which leads
                // to the "could not get selected item" toast below.
                AudioItem item = (this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null);
                if (item != null)
                {
                    // Live streams are rejected before the telephony check, so a stream gets the
                    // live-stream message even on a device without a phone.
                    if (item.getSourceType().isLiveStream())
                    {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are still set on a device whose phone type is none.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Don't block the UI. Update the ringtones in a background
                        // service.
                        Intent i = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type. Its RINGTONE_SET or ERROR broadcast is received by
                        // setRingtoneReceiver, which is registered only between onStart and
                        // onStop.
                        i.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        i.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the list adapter to the current playlist and restores the scroll position.
     * 
     * @param listView The view to update.
     */
    void updateListAdapter(ListView listView)
    {
    	// Nothing is done for a null list view, so neither the adapter nor the scroll position is
    	// touched.
    	if (listView != null)
    	{
    		// The first call creates the adapter. Later calls swap the playlist into the existing
    		// adapter so the list view keeps its adapter instance.
    		if (this.getListAdapter() == null)
    		{
    			this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio58351));
    		}
    		else
    		{
    			PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
    			if (playlistAdapter != null)
    			{
    				playlistAdapter.setPlaylist(this.playlist);
    			}
    		}
    		
	    	// Now, restore the scroll position if we can.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			// These two values are written by saveListPosition. With none saved, both default to 0
			// and the list opens at the top.
			if (prefs != null)
			{
				int firstVisibleIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(firstVisibleIndex, top);
			}
			
			// The first-start autoplay needs both a playlist and a bound service, so it runs on
			// the first call where both exist. Clearing firstStart afterwards keeps later adapter
			// updates from restarting playback. A restored activity starts with firstStart false
			// and never autoplays.
			if (this.firstStart && this.playlist != null && this.audioService != null)
			{
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// Track 0 is started when the service is idle, or when it is stopped on a
				// different playlist. A service that is playing, or stopped on this same playlist,
				// is left alone.
				if (this.audioService.isIdle() || (this.audioService.isStopped() && !samePlaylist))
				{
					this.playTrack(0);
				}
				
				this.firstStart = false;
			}
    	}
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current
     * track selected when both playlists are the same.
     * 
     * @param newPlaylist The playlist to hand to the audio service.
     */
    final void syncServicePlaylist(Playlist newPlaylist)
    {
        // A null service or a null new playlist makes this a no-op, so the service keeps whatever
        // playlist it already has.
        if (this.audioService != null && newPlaylist != null)
        {
            Playlist existingPlaylist = this.audioService.getPlaylist();
            if (existingPlaylist != null)
            {
                Playlist.prepare();
                // When the service already holds the very object shown here, no index remapping is
                // needed. Only its player state is copied before the hand-over.
                if (!existingPlaylist.isSameObject(this.playlist))
                {
                    // If the service is on a different playlist, the method returns without
                    // handing anything over, so the service keeps playing its own list.
                    if (!existingPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // The service's own index is trusted only if the item there is the service's
                    // current item. Otherwise the current item is searched for in the new
                    // playlist, first by identity and then by URI. No current item gives -1.
                    int index = existingPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(existingPlaylist.getItem(index), this.audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index that did not resolve (for example -1) leaves the new playlist's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copying the service's state keeps the new playlist's player state in line with
                // what is actually playing before the hand-over.
                newPlaylist.setPlayerState(this.audioService.getState());
            }

            // The service must receive the playlist before syncPlaylist is called, so that the
            // sync works on the new list.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }
    
	/**
	 * Updates the shuffle indicator image.
	 */
	void updateShuffleIndicator(PlaylistMode mode)
	{
    	// The indicator may be missing from the layout, so a null view is skipped. Any mode other
    	// than SHUFFLE shows the "off" image.
    	ImageView imgView = (ImageView)this.findViewById(R.id.indicator_shuffle);
    	if (imgView != null)
    	{
        	switch (mode)
        	{
	            case SEQUENTIAL:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            	break;
	            	
        		case SHUFFLE:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	                break;
		            
        		default:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            	break;
        	}
    	}
	}
	
    /**
     * Returns the playlist mode saved in the shared preferences.
     * 
     * @return The saved playlist mode, or <code>PlaylistMode.SEQUENTIAL</code> if
     * none was saved.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            // The mode is stored by name under PLAYLIST_MODE in the same preferences file used for
            // REPEAT_MODE. If nothing was saved, the SEQUENTIAL default is used.
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        
        if (mode == null)
        {
            if (this.playlist != null)
            {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null)
            {
                mode = this.audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }


	/**
	 * Updates the shuffle indicator image and saves the mode in the shared preferences.
	 * 
	 * @param mode The shuffle mode to use.
	 * @param toastMessage The text to show as a <code>Toast</code>.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage)
	{
		// The visible playlist is reshuffled each time SHUFFLE is chosen, even if it was already
		// shuffled.
		if (this.playlist != null)
		{
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				this.playlist.shuffle();
			}
		}
		
		Playlist audioServicePlaylist = (this.audioService != null ? this.audioService.getPlaylist() : null);
		if (audioServicePlaylist != null)
		{
			audioServicePlaylist.setPlaylistMode(mode);
			// The service's playlist gets the mode too. It is shuffled only when it is not already
			// in the same order as the visible playlist, so the two keep one order. With no
			// visible playlist, it is shuffled on its own.
			if (mode == PlaylistMode.SHUFFLE && (this.playlist != null ? !audioServicePlaylist.hasSameOrder(this.playlist) : true))
			{
				audioServicePlaylist.shuffle();
			}
		}
		
		this.updateShuffleIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getPlaylistMode reads the new value at once, for
				// example when onPrepareOptionsMenu checks the submenu next.
				editor.commit();
			}
		}

		// The options-menu handlers pass null, and the indicator-box taps pass a message, so only
		// the taps show a toast.
		if (toastMessage != null && toastMessage.length() > 0)
		{
	        this.showToast(toastMessage);
		}
	}
	
	/**
	 * Updates the repeat indicator image.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
    	ImageView imgView = (ImageView)this.findViewById(R.id.indicator_repeat);
    	if (imgView != null)
    	{
        	switch (mode)
        	{
	            case OFF:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	                break;
		            
	            case ONE_TRACK:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	                break;
		            
	            case ALL_TRACKS:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	                break;
		            
        		default:
	                imgView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	            	break;
        	}
    	}
	}

	/**
	 * Updates the repeat indicator image and saves the mode in the shared preferences.
	 * 
	 * @param mode The repeat mode to use.
	 * @param toastMessage The text to show as a <code>Toast</code>.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage)
	{
        // The repeat mode goes to the service itself and to the visible playlist. It is then
        // stored under REPEAT_MODE for getRepeatMode and the options menu.
        if (this.audioService != null)
        {
        	this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null)
		{
			this.playlist.setRepeatMode(mode);
		}
		
		this.updateRepeatIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
	        this.showToast(toastMessage);
		}
	}
	
	/**
	 * Shows a message, reusing a single <code>Toast</code>.
	 * 
	 * @param msg The message to show.
	 */
	private void showToast(String msg)
	{
        if (msg != null && msg.length() > 0)
        {
	        // A single toast is created lazily and reused, so rapid taps replace its text instead
	        // of queueing several toasts.
	        if (this.toast == null)
	        {
	            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        
	        if (this.toast != null)
	        {
	            this.toast.setText(msg);
	            this.toast.show();
	        }
        }
	}

	/**
	 * Updates the play/pause display image buttons in the correct state.
	 * 
	 * @param playing True if the player is playing.
	 */
    void updatePlayPauseButtons(boolean playing)
    {
        // The pause button is shown only when the service is playing this activity's playlist. If
        // it plays another list, this screen still shows play.
        boolean showPauseButton = (playing && this.isPlayingPlaylist()); 
        if (this.playButton == null)
        {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null)
        {
            if (showPauseButton)
            {
                this.playButton.setVisibility(View.GONE);
            }
            else
            {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null)
        {
            if (showPauseButton)
            {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the audio cache holds a file for the given URI.
     * 
     * @param uri The URI of the audio.
     * @return True if the cached file exists.
     */
    boolean isAudioCached(String uri)
    {
        // This needs a bound cache service and a non-empty URI. It then checks the file at the
        // service's path for that URI on disk.
        return (this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists());
    }
    
	/** {@inheritDoc} */
	@Override
	public void onBackPressed()
	{
		// The ad hook runs before the superclass, which may finish the activity.
		InterstitialAds.onBackPressed(this);
		super.onBackPressed();
	}
	
    /**
     * Plays audio using an Intent to launch the player.
     * 
     * @param position The audio track position in the playlist to play.
     */
    void playTrack(int position)
    {
        // The current index is set before the playlist is handed over, so the service receives a
        // playlist already pointing at the chosen track.
        if (this.playlist != null)
        {
            this.playlist.setCurrentIndex(position);
        }
        
        // The position is used as both an adapter position and a playlist index, and the adapter
        // must already be set, or getListAdapter returns null.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if (item != null && this.audioService != null)
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            // Auto-resume is turned off because the user picked this track explicitly.
            this.audioService.setAutoResume(false);
            
	        // The play intent names the service's own play action and class, and TRACK_INDEX
	        // carries the position. The service is started, not only bound, so playback outlives
	        // the binding.
	        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
	        playIntent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", position);
	        this.startService(playIntent);
	        // Clearing the cached title view makes updateSeekBar reload the now-playing text for
	        // the new track.
	        this.trackTitleView = null;
	        // If the service is not bound yet, binding starts and bindingInProgress stops onStart
	        // from binding a second time. If it is bound, the seek bar is refreshed at once.
	        if (!this.isServiceBound)
	        {
	            this.bindingInProgress = true;
	            this.bindService(playIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
	        }
	        else
	        {
	            this.updateSeekBar();
	        }
        }
    }
    
    /**
     * Sets the total time that the audio will play for.
     * 
     * @param totalTime The total time as a formatted <code>String</code>.
     */
    private void setTotalTime(String totalTime)
    {
        if (this.totalTimeView == null)
        {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null)
        {
            this.totalTimeView.setText(totalTime);
        }
    }
    
    /**
     * Returns a <code>String</code> that names the <code>ringtoneType</code>. This is
     * used in the messages shown when a track cannot be set as a ringtone, alarm, or
     * notification.
     * 
     * @param ringtoneType The ringtone type to use.
     * @return The name of the ringtone type.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String typeName = "";

        // Only the three RingtoneManager types used by the context menu map to names; any other
        // value throws IllegalArgumentException.
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = this.getString(R.string.ringtone);
                break;
                
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = this.getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = this.getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }
    
    /**
     * Call this method to update the current time that has elapsed while playing the
     * selected audio track.
     * 
     * @param currentTime The elapsed time formatted as a <CODE>String</CODE>.
     */
    void setCurrentTime(String currentTime)
    {
        if (this.currentTimeView == null)
        {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null)
        {
            this.currentTimeView.setText(currentTime);
        }
    }

    /**
     * Sets the track title view to the specified text.
     * 
     * @param trackTitle The name of the track title to display.
     */
    final void setTrackTitle(String trackTitle)
    {
    	// The text is also kept in statusText, which onSaveInstanceState stores so that onCreate
    	// can show it again after recreation.
    	this.statusText = trackTitle;
        if (this.trackTitleView == null)
        {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        
        if (this.trackTitleView != null)
        {
        	this.trackTitleView.setText(trackTitle);
        }
    }
    
    /**
     * Starts the playlist manager service to expand the playlist in the background.
     */
    final void expandPlaylist()
    {
        // The expand intent is sent with the application context and the manager class for this
        // page.
        Intent intent = new Intent("com.torvavel.templeprayers.Audio58351.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio58351_PlaylistManager.class);
        
        PlaylistExpander expander = new PlaylistExpander(this);
        // Unlike the build in onCreate, resources are not set on the builder here; the four
        // resource array IDs travel as intent extras instead. The current shuffle and repeat modes
        // are read from preferences.
        Playlist playlist = expander.setPath("Audio58351/playlist_451025_492409_58351").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null)
        {
            // The playlist is handed to the manager through a static setter before the service
            // starts, because the intent carries only IDs and names.
            Audio58351_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58351_track_files);
            intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58351_track_titles);
            intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58351_track_descriptions);
            intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58351_track_types);
            intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58351_playlist.json");
            intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The ActionBar spinner runs until hideRefreshProgress is called.
            this.showRefreshProgress();
        }
        else
        {
            // If the build fails, the list is refreshed with the playlist it already had, so the
            // screen keeps working.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }
    
    /**
     * Returns the repeat mode saved in the shared preferences.
     * 
     * @return The saved repeat mode or <code>RepeatMode.OFF</code> if none was saved.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            // The repeat mode is read by name from REPEAT_MODE, with OFF when nothing was saved;
            // setRepeatMode writes this key.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        
        if (mode == null)
        {
            if (this.playlist != null)
            {
                mode = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null)
            {
                mode = this.audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * Asks the playlist manager to save the current playlist.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("com.torvavel.templeprayers.Audio58351.PlaylistManager.action.SAVE", null, this, Audio58351_PlaylistManager.class);
        i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58351_playlist.json");
        // The manager reads the playlist from its static slot, so it is set before startService.
        // The file name matches the one used for load and expand.
        Audio58351_PlaylistManager.setPlaylist(this.playlist);
        this.startService(i);
    }
    
    /**
     * Stops the progress bar from displaying.
     */
    final void hideRefreshProgress()
    {
        // The pending flag is cleared too, so a later onCreateOptionsMenu does not restart the
        // spinner.
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(null);
        }
        
        this.startProgressWhenReady = false;
    }
    
    /**
     * Displays a progress bar in the ActionBar.
     */
    private void showRefreshProgress()
    {
        // Before the options menu exists, refreshMenuItem is null. The flag then defers the
        // spinner until onCreateOptionsMenu finds the refresh item.
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else
        {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Updates the seek bar, times, title, and play/pause buttons from the audio service.
     */
    final void updateSeekBar()
    {
        // The seek bar is looked up on every call because onStop clears the field.
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null)
        {
            // The bar can be dragged only while the service plays this playlist. Otherwise it is
            // disabled and the times and buttons are left as they were.
            if (this.audioService != null && this.isPlayingPlaylist())
            {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack())
                {
                    // The maximum is the service's duration, and progress uses the service's
                    // position, so both share its units; TimeFormatter formats them for the two
                    // labels.
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null)
                    {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getPosition();
                    // A position of -1 means unknown. The bar is then set to 0 and the label reads
                    // 0:00. A duration of -1 is shown the same way.
                    if (position != -1)
                    {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1)
                    {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        this.setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying())
                    {
                        // While playing, progressRunnable is posted to run one second later so
                        // that the bar keeps moving.
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else
                {
                    this.seekBar.setProgress(0);
                }

                // A new listener is attached each call; it is built with this activity.
                this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else
            {
                this.seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Saves the current list position in the list.
     */
    private void saveListPosition()
    {
        // The first visible row and its top pixel offset are stored. For example, index 5 with top
        // -12 means row 5 is scrolled 12 px above the list top, and updateListAdapter restores
        // exactly that with setSelectionFromTop.
        int currentIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null)
        	{
        	    editor.putInt("listIndex", currentIndex);
        	    editor.putInt("listTop", top);
        	    
                if (this.playlist != null)
                {
                    // The player state and current track index are stored with the scroll
                    // position, in the same activity-private preferences.
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
        	    
        	    // Committing synchronously means a refresh that follows at once can restore the
        	    // position from these values.
        	    editor.commit();
        	}
        }
    }

    /**
     * Returns true if the audio service is playing the playlist shown here.
     * 
     * @return True if the visible playlist is the audio service's playlist.
     */
    final boolean isPlayingPlaylist()
    {
        // The visible list is compared with the service's playlist through isSamePlaylist, so a
        // different Playlist object for the same list still counts.
        return (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }
    
    /**
     * Returns true unless the device is known to have no phone.
     * 
     * @return False only if the phone type is <code>PHONE_TYPE_NONE</code>.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
        // disables the ringtone item.
        return (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates the intent used to share what is being listened to.
     */
    private Intent createShareIntent()
    {
        String title = "";
        // The service's now-playing text is preferred. The no_track placeholder counts as empty,
        // so the text becomes either the listening_to form or "".
        if (this.audioService != null && this.audioService.hasTrack())
        {
            title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track)))
            {
                title = this.getString(R.string.listening_to, title);
            }
            else
            {
                title = "";
            }
            
            AudioItem item = this.audioService.getCurrentItem();
            // As in buildNowPlayingText, a sharable URI is appended after a space, or stands alone
            // when there is no title.
            if (item != null && item.shouldShareUri())
            {
                if (title.length() > 0)
                {
                    title += ' ';
                }
                title += item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
        {
            // With no track in the service, the visible playlist's current item is described
            // instead.
            title = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        // Any path that leaves the text empty falls back to "listening to" the app title for the
        // current theme.
        if (title.length() == 0)
        {
            title = this.getString(R.string.listening_to, UiHelper.getAppTitle(this, this.themeId));
        }
        
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, title);
	    return sendIntent;
    }
    
    /** {@inheritDoc} */
	@Override
	public void onClick(View view)
	{
        if (view != null)
        {
            switch (view.getId())
            {
                // Play hands over the visible playlist first, then asks the service to play its
                // current index, or 0 when there is no playlist.
                case R.id.play:
                	if (this.audioService != null)
                	{
		            	this.audioService.setPlaylist(this.playlist);
		            	this.audioService.syncPlaylist();

		                Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        playIntent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", (this.playlist != null ? this.playlist.getCurrentIndex() : 0));
                        playIntent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
                        this.startService(playIntent);
                	}
                    break;
                    
                // Pause and stop only send the service's action; nothing is done while the service
                // is unbound.
                case R.id.pause:
                	if (this.audioService != null)
                	{
                    	Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                		this.startService(pauseIntent);
                	}
                    break;
            
                case R.id.stop:
                	if (this.audioService != null)
                	{
                    	Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                		this.startService(stopIntent);
                	}
                    break;
            
                case R.id.prev:
                    // While the service plays this list, the service steps to the previous track.
                    // Otherwise only the visible selection moves back and the rows are redrawn,
                    // with no sound started.
                    if (this.isPlayingPlaylist())
                    {
                        Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        this.startService(prevIntent);
                    }
                    else if (this.playlist != null)
                    {
                        this.playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                        if (listAdapter != null)
                        {
                        	listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (this.isPlayingPlaylist())
                    {
                        Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        this.startService(nextIntent);
                    }
                    else if (this.playlist != null)
                    {
                        // The step is tagged MANUAL, matching a user tap rather than a track end.
                        this.playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                        if (listAdapter != null)
                        {
                        	listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                	{
                		// The tap toggles between the two modes, each with its own toast. Any
                		// saved mode other than SEQUENTIAL is treated as on.
                		if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                		{
                			this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                		}
                		else
                		{
                			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
	                	}
                	}
                    break;

                case R.id.indicator_repeat_box:
                	{
        	            RepeatMode mode = this.getRepeatMode();
        	            // The taps cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
        	            // saved and announced with a toast.
        	            switch (mode)
        	            {
        	                case OFF:
        	                	this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
        	                    break;
        	                    
        	                case ONE_TRACK:
        	                	this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
        	                    break;
        	                    
        	                case ALL_TRACKS:
        	                	this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
        	                    break;
        	            }
                	}
                    break;
            }
        }
	}

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result;
        // onCreateContextMenu stores the list row as the item ID, and the row offset is added to
        // turn it into a playlist index.
        int position = item.getItemId();
        if (position != AdapterView.INVALID_POSITION)
        {
        	position += this.listPositionOffset;
            // The group ID picks the action. onCreateContextMenu here adds groups 6, 1, 2, 3 and
            // 4.
            switch (item.getGroupId())
            {
                // Play
                case 14:
                	this.playTrack(position);
                    break;

                // Play
                case 15:
                	this.playTrack(position);
                    break;
            
                // Pause
                case 16:
                    // Pause acts only when the row is the service's current track of this same
                    // playlist; any other row is ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
                    {
	                    this.audioService.syncPlaylist();
	                	this.audioService.setAutoResume(false);
	                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
	            		this.startService(pauseIntent);
                    }
                	break;
                
                // Stop
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
                    {
	                    this.audioService.syncPlaylist();
	                    this.audioService.setAutoResume(false);
	                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	            		this.startService(stopIntent);
                    }
                	break;
                
                // Reset the saved position
                case 18:
                    // On the playing row, the service seeks to 0 and any cached progress is
                    // cleared. On another row, only cached progress is cleared, which needs a
                    // bound cache service. Rows are redrawn only when something was reset.
                    if (this.audioService != null && this.playlist != null)
                    {
	                    boolean reset;
	                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
	                    {
		                    this.audioService.syncPlaylist();
		                    this.audioService.setAutoResume(false);
		                    this.audioService.seekTo(0);
		                    
		                    if (this.audioCacheService != null)
		                    {
		                        this.audioCacheService.setProgress(this.playlist.getEntry(position), 0);
		                    }
		                    
		                    reset = true;
	                    }
	                    else if (this.audioCacheService != null)
	                    {
	                        this.audioCacheService.setProgress(this.playlist.getEntry(position), 0);
	                        reset = true;
	                    }
	                    else
	                    {
	                        reset = false;
	                    }
	                    
	                    if (reset)
	                    {
	                    	BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
	                    	if (listAdapter != null)
	                    	{
	                    		listAdapter.notifyDataSetChanged();
	                    	}
	                    }
                    }
                    break;
                    
                // Download and play
                case 11:
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise the service is started with an intent.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream())
                        {
                            if (this.audioCacheService != null)
                            {
                            	this.audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                            	// Without a binding, the same download is asked for through a
                            	// DOWNLOAD intent, with AUTOPLAY true here and false in the
                            	// download-only case below.
                            	Intent intent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
								this.startService(intent);
                            }
                        }
                    }
                	break;
                	
                // Download only
                case 12:
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream())
                        {
                            if (this.audioCacheService != null)
                            {
                            	this.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                            	Intent intent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        						intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
        						intent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
        						this.startService(intent);
                            }
                        }
                    }
                	break;
                	
                // Cancel download
                case 13:
                    // Cancelling needs a bound cache service; there is no intent path for it.
                    if (this.playlist != null && this.audioCacheService != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null)
                        {
                        	this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                	break;
                	                
                // Delete from the cache
                case 19:
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null)
                        {
	                        // Deleting uses the bound service when present, otherwise a DELETE
	                        // intent with the item's URI.
	                        if (this.audioCacheService != null)
	                        {
	                        	this.audioCacheService.delete(audioItem.getUri());
	                        }
	                        else
	                        {
	                        	Intent intent = new Intent("com.torvavel.templeprayers.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
	    	                    intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
	    	                    this.startService(intent);
	                        }
                        }
                    }
                	break;
                	
                case 1:
                    // Each sound action is guarded by the same flag that decided whether the item
                    // was added to the menu.
                    if (this.ringtoneEnabled)
                    {
                        this.setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                	break;
                	
                case 2:
                    if (this.notificationSoundEnabled)
                    {
                        this.setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                	break;
                	
                case 3:
                    if (this.alarmSoundEnabled)
                    {
                        this.setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                	break;

                // Share
                case 4:
                    // Sharing one row builds the text from that item rather than from what the
                    // service is playing, falling back to the app title.
                    if (this.shareEnabled)
                    {
                        Intent sendIntent;
                        if (this.playlist != null)
                        {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String title = this.buildNowPlayingText(audioItem);
                                if (title.length() == 0)
                                {
                                    title = this.getString(R.string.listening_to, UiHelper.getAppTitle(this, this.themeId));
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                sendIntent = null;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            sendIntent = null;
                        }

                        if (sendIntent != null)
                        {
                            this.startActivity(sendIntent);
                        }
                    }
                    break;
                	
                // Track info
                case 6:
                	if (this.playlist != null)
                	{
	                    AudioItem audioItem = this.playlist.getItem(position);
	                    if (audioItem != null)
	                    {
	                    	audioItem.getSourceType().isLiveStream();
		                    // The item is kept for onPrepareDialog(3), which starts the metadata
		                    // task while the progress dialog shows.
		                    this.pendingTrackInfoItem = audioItem;
                    		this.showDialog(3);
	                    }
                	}
                	break;
                	
                default:
                    // Unknown groups go to the superclass directly, skipping the result = true
                    // below.
                    return super.onContextItemSelected(item);
            }

            result = true;
        }
        else
        {
        	result = super.onContextItemSelected(item);
        }
      
        return result;
    }

    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The list layout is set first. The control bar is then inflated from the stub into its
        // own layout, and the stub's view ID is dropped.
        this.setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView != null)
            {
                TextView v = (TextView)inflatedView.findViewById(R.id.track_title);
                if (v != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException for a string it cannot parse;
                        // the catch keeps the layout's color.
                        v.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Keep the default text color.
                    }
                }
            }
            else
            {
                // If inflation gives no view, the stub is hidden so it takes no space.
                stub.setVisibility(View.GONE);
            }
        }
        
        // Listeners are set only on views the layout actually has. The play and pause fields are
        // cached here for updatePlayPauseButtons.
        if (this.playButton == null)
        {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton btn = (ImageButton)this.findViewById(R.id.prev);
        if (btn != null)
        {
            btn.setOnClickListener(this);
        }
        
        btn = (ImageButton)this.findViewById(R.id.next);
        if (btn != null)
        {
            btn.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        {
        	shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        {
        	repeatBox.setOnClickListener(this);
        }

        // A themeId of -1 means not read yet.
        if (this.themeId == -1)
        {
            this.themeId = UiHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
        	// The home-as-up choice comes from the static helper, asked with this activity and the
        	// "list" key.
        	UiHelper.configureActionBar(actionBar, false, Audio58351.actionBarHelper.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, actionBar, this.themeId);
        }
        
        ListView listView = this.getListView();
        // The context menu is registered on the list, so a long press on a row reaches
        // onCreateContextMenu.
        this.registerForContextMenu(listView);

        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null)
        {
        	ImageLoader.loadInto(this.backgroundImage, this.getResources(), R.drawable.audio58351_background_image);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null)
        {
        	// If the user was in the middle of getting track info, show it again.
        	restoringTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	// A saved pending item means a track info lookup was still running, so the dialog is
        	// shown again.
        	this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null)
            {
            	restoringTrackInfo = true;
            }
            
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // A saved status text is put back on the title view at once instead of waiting for the
            // service.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null)
            {
                this.setTrackTitle(this.statusText);
            }
            
            // These three flags are restored so a recreated page keeps its refresh item and
            // spinner while the manager is busy.
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh creation counts as a first start; a restored one never autoplays in
        // updateListAdapter.
        this.firstStart = (savedInstanceState == null);
        // When the manager is idle, an expandable playlist is loaded through the manager, and any
        // other playlist is built here straight from the resource arrays.
        if (!Audio58351_PlaylistManager.isLoadingOrExpanding(this))
        {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58351_track_types, R.array.Audio58351_track_files);
            if (this.playlistIsExpandable)
            {
                this.needRefreshAction = true;
                
                // Normally the manager receives a maximum age of one day. While track info is
                // being shown or restored, it receives 0 instead.
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS; // 1 day.
                if (this.showingTrackInfo || restoringTrackInfo)
                {
                    maxAgeMillis = 0;
                }
                
                Intent i = new Intent("com.torvavel.templeprayers.Audio58351.PlaylistManager.action.LOAD", null, this, Audio58351_PlaylistManager.class);
                i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58351_playlist.json");
                i.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                this.startService(i);
            }
            else
            {
            	PlaylistExpander expander = new PlaylistExpander(this);
                // The non-expandable path builds the playlist synchronously and fills the list at
                // once, so no broadcast is needed.
                this.playlist = expander.setPath("Audio58351/playlist_451025_492409_58351").setResources(this, R.array.Audio58351_track_files, R.array.Audio58351_track_titles, R.array.Audio58351_track_descriptions, R.array.Audio58351_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        }
        else
        {
            // The playlist manager is still working on the playlist.
            if (savedInstanceState == null)
            {
                // While the manager is busy, a fresh start recomputes the expandable flags. A
                // restored start keeps the values read from the saved state.
                this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58351_track_types, R.array.Audio58351_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }
            
            // The spinner is shown for expanding only; while loading, it is not shown.
            if (Audio58351_PlaylistManager.isExpanding(this))
            {
                this.showRefreshProgress();
            }
        }
        
        // Set the hardware volume controls to control the music player.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        InterstitialAds.onCreate();

        ActivityHelper.register(this);
        // The rotation at creation is kept in displayRotation.
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            this.displayRotation = display.getRotation();
        }
    }

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// The item ID is the raw list row, so onContextItemSelected adds the offset again. The
		// header title falls back to a generic one when the row has no item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + this.listPositionOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position))
        {
            AudioItem item = this.playlist.getItem(position);
            if (item != null)
            {
            	menu.setHeaderTitle(item.getTitle());
            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item appears only on a device with telephony, matching the check in
            // setItemAsRingtone.
            if (this.ringtoneEnabled && this.hasTelephony())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            
            if (this.notificationSoundEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (this.alarmSoundEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (this.shareEnabled)
            {
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
	}
	
	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Dialog IDs: 0 is the about box, 2 shows track details, 3 is the progress dialog shown
		// while details load. Others go to the superclass.
		switch (id)
		{
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
								
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				// The detail view is inflated once and kept in trackInfoView, so onPrepareDialog
				// can fill it and onSaveInstanceState can read its scroll position.
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this)).setOnCancelListener(new ClearFlagOnCancelListener(this)).create();
				break;
				
			case 3:
	        	dialog = new ProgressDialog(this);
	            ((ProgressDialog)dialog).setMessage(this.getString(R.string.getting_track_info));
	            ((ProgressDialog)dialog).setIndeterminate(true);
                // Cancelling the progress dialog is handled by a listener built with this
                // activity.
                dialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
            	break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/** {@inheritDoc} */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	    MenuInflater inflater = this.getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    // The share provider's intent is built once, when the menu is created, from what is
	    // playing at that moment.
	    if (this.shareMenuEnabled)
	    {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
	            ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
	            shareActionProvider.setShareHistoryFileName("share_history.xml");
	            shareActionProvider.setShareIntent(this.createShareIntent());
	        }
	    }
	    else
	    {
	        menu.removeItem(R.id.share);
	    }
        
	    // The default menu is added after the share item, and the refresh item is kept only when
	    // the playlist can be expanded.
	    inflater.inflate(R.menu.default_options_menu, menu);
	    if (this.needRefreshAction)
	    {
	        this.refreshMenuItem = menu.findItem(R.id.refresh);
	        // The menu item now exists, so a spinner deferred by showRefreshProgress is started
	        // here.
	        if (this.startProgressWhenReady)
	        {
	            this.showRefreshProgress();
	        }
	    }
	    else
	    {
	        this.refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
	    }

	    return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy()
    {
    	InterstitialAds.onDestroy(this);
        super.onDestroy();

        if (this.trackInfoTask != null)
        {
        	// A running track info task is cancelled, and its pending item dropped, so it cannot
        	// deliver results to a destroyed activity.
        	this.trackInfoTask.cancel(true);
        	this.trackInfoTask = null;
        }
        
        this.pendingTrackInfoItem = null;
        
        // The service reference is cleared. The background image's drawables are detached to let
        // the bitmaps go.
        this.audioService = null;
        if (this.backgroundImage != null)
        {
        	this.backgroundImage.setImageDrawable(null);
        	this.backgroundImage.setBackgroundDrawable(null);
        	this.backgroundImage = null;
        }
    }

	/** {@inheritDoc} */
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
		// The list row becomes a playlist index by adding the offset; rows whose index would be
		// negative are not played.
		int playlistIndex = position + this.listPositionOffset;
		if (playlistIndex >= 0)
		{
			this.playTrack(playlistIndex);
		}
        super.onListItemClick(listView, view, position, id);
    }

	/** {@inheritDoc} */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled = false;
        // The shuffle cases leave isHandled false, so the item is also passed to
        // UiHelper.handleMenuItem and then to the superclass.
        switch (item.getItemId())
        {
            case R.id.stop:
            	if (this.audioService != null)
            	{
	                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	        		this.startService(stopIntent);
            	}
            	isHandled = true;
                break;
                
            case R.id.refresh:
                // The position is saved before expanding, so the list can be put back where it was
                // when the expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                isHandled = true;
                break;
                
            case R.id.share:
                this.startActivity(this.createShareIntent());
                isHandled = true;
                break;
                
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat choices need a visible playlist. Without one, they fall through to
                // the helper and the superclass.
                if (this.playlist != null)
                {
                	this.setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (this.playlist != null)
                {
                	this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (this.playlist != null)
                {
                	this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
                
            case R.id.goto_current_track:
                if (this.playlist != null)
                {
                    AudioService audioService = this.audioService;
                    // Scrolls to the row of the track the service holds for this playlist.
                    int index = (this.isPlayingPlaylist() && audioService.hasTrack() ? this.playlist.indexOf(audioService.getCurrentItem()) : -1);
                    // The playlist index is turned back into a list row, for example index 7 with
                    // offset 0 selects row 7. break skips the toast.
                    if (index != -1)
                    {
                        this.getListView().setSelection(index - this.listPositionOffset);
                        isHandled = true;
                        break;
                    }
                }
                
                // Reached when there is no playlist, the service is not playing it, or its track
                // is not found.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
		}
        
        if (!isHandled)
        {
            isHandled = UiHelper.handleMenuItem(this, item);
        }

        if (!isHandled)
        {
        	isHandled = super.onOptionsItemSelected(item);
        }
        
        return isHandled;
    }

	/** {@inheritDoc} */
	@Override
    protected void onPause()
    {
    	InterstitialAds.onPause(this);
        super.onPause();
        // The scroll position is saved on each pause, so updateListAdapter can restore it.
        this.saveListPosition();
        // Cleared here; onRetainNonConfigurationInstance sets it during a configuration change.
        this.retainingInstance = false;
    }

	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Dialog 2 is filled only while showingTrackInfo is set, using the values held in the
			// trackInfo fields.
			if (this.showingTrackInfo)
			{
				if (this.trackInfoView != null)
				{
					TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
						{
							titleView.setText(this.trackInfoTitle);
						}
						else
						{
							// A missing title shows the "no title" text instead of an empty line.
							titleView.setText(this.getString(R.string.track_has_no_title));
						}
					}
	
					View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
					View lineView = this.trackInfoView.findViewById(R.id.artist_line);
					titleView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
					// Each optional field shows or hides its heading, divider line and text
					// together, so an empty artist leaves no blank section.
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						
						if (titleView != null)
						{
							titleView.setText(this.trackInfoArtist);
							titleView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						
						if (titleView != null)
						{
							titleView.setVisibility(View.GONE);
						}
					}
	
					// The album section follows the same show-or-hide rule as the artist.
					headingView = this.trackInfoView.findViewById(R.id.album_heading);
					lineView = this.trackInfoView.findViewById(R.id.album_line);
					titleView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						
						if (titleView != null)
						{
							titleView.setText(this.trackInfoAlbum);
							titleView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						
						if (titleView != null)
						{
							titleView.setVisibility(View.GONE);
						}
					}
	
					// The year section follows the same show-or-hide rule.
					headingView = this.trackInfoView.findViewById(R.id.year_heading);
					lineView = this.trackInfoView.findViewById(R.id.year_line);
					titleView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						
						if (titleView != null)
						{
							titleView.setText(this.trackInfoYear);
							titleView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						
						if (titleView != null)
						{
							titleView.setVisibility(View.GONE);
						}
					}
	
					// The stream info section follows the same show-or-hide rule.
					headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
					titleView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						
						if (titleView != null)
						{
							titleView.setText(this.trackInfoShoutcast);
							titleView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						
						if (titleView != null)
						{
							titleView.setVisibility(View.GONE);
						}
					}
	
					headingView = this.trackInfoView.findViewById(R.id.description_heading);
					lineView = this.trackInfoView.findViewById(R.id.description_line);
					TextView textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						
						if (textView != null)
						{
							textView.setText(this.trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posting the scroll lets it run after layout, so the scroll
								// position saved in trackInfoScrollY can be put back on a view
								// that has its size.
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}	
		else if (id == 3)
		{
			// Dialog 3 starts the metadata load for the pending item. Live streams are read from
			// the stream, assets through a file descriptor, and other items by URI.
			AudioItem pendingItem = this.pendingTrackInfoItem;
			if (pendingItem != null)
			{
				// If the current item is a stream, get track info exposed by the radio
				// station (if any exists).
				if (pendingItem.getSourceType().isLiveStream())
				{
                    this.pendingTrackInfoItem = pendingItem;
                    // Stream metadata is loaded by an ItemLoadTask that reports to a
                    // MetadataLoadedListener for the same item. The task is kept so onDestroy can
                    // cancel it.
                    MetadataLoadedListener loadedListener = new MetadataLoadedListener(this, pendingItem);
                    ItemLoadTask task = new ItemLoadTask(loadedListener);
                    this.trackInfoTask = task;
                    task.execute(new String[] { pendingItem.getUri() });
				}
				else
				{
                    this.pendingTrackInfoItem = pendingItem;
                    SongInfoLoadedListener loadedListener = new SongInfoLoadedListener(this, pendingItem);
                    
                    // Asset files are read through a file descriptor.
                    if (pendingItem.isAsset())
                    {
	                    // Asset and URI items share a SongInfoLoadedListener and differ only in
	                    // the task and its input.
	                    ReadMetadataTask task = new ReadMetadataTask(loadedListener);
	                    this.trackInfoTask = task;
	                    try
	                    {
				        	String fromUri = pendingItem.getUri();
				        	String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
				        	// The asset path is folder + "/" + file. For example, folder "audio"
				        	// and "a.mp3" give "audio/a.mp3". A null or empty folder, or no
				        	// playlist yet on a restored page, gives the file name alone.
				        	String fileName = ((audioFolder == null || "".equals(audioFolder)) ? fromUri : audioFolder + "/" + fromUri);
		                    // openFd throws IOException for a missing or compressed asset, which
		                    // leads to the catch below.
		                    task.execute(new AssetFileDescriptor[] { this.getAssets().openFd(fileName) });
	                    }
	                    catch (IOException ex)
	                    {
	                        // On failure, the task and pending item are cleared. A reset runnable
	                        // is posted so it runs after dialog preparation has finished.
	                        ex.printStackTrace();
	                        this.trackInfoTask = null;
	                        this.pendingTrackInfoItem = null;
	                        if (this.handler != null)
	                        {
	                            this.handler.post(new ResetDisplayRunnable(this, pendingItem));
	                        }
	                    }
                    }
                    else
                    {
	                    // Non-asset items are read by a MetadataLoader given the item's URI.
	                    MetadataLoader task = new MetadataLoader(loadedListener);
	                    this.trackInfoTask = task;
	                    task.execute(new String[] { pendingItem.getUri() });
                    }
				}
			}
			else
			{
				// There is no item to get track info for.
				if (this.handler != null)
				{
					// With no pending item, the error is posted to run after preparation instead
					// of during it.
					this.handler.post(new ToastErrorRunnable(this));
				}
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                // The checked submenu entries follow the modes saved in preferences, not the
                // playlist's own state.
                item = subMenu.findItem(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode mode = this.getRepeatMode();
                // The off entry is the starting value; the switch covers the three repeat modes.
                int id = R.id.repeat_mode_off;
                switch (mode)
                {
	                case OFF:
	                    id = R.id.repeat_mode_off;
	                    break;
	                    
	                case ONE_TRACK:
	                    id = R.id.repeat_mode_single;
	                    break;
	                    
	                case ALL_TRACKS:
	                    id = R.id.repeat_mode_all;
	                    break;
	            }
                
                item = subMenu.findItem(id);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	// The restart ad hook runs only for expandable playlists.
    	if (this.playlistIsExpandable)
    	{
			InterstitialAds.onRestart();
    	}
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, because the list may not be ready to take it yet.
        this.listState = savedInstanceState.getParcelable("listState");
    }

	/** {@inheritDoc} */
	@Override
    protected void onResume()
    {
        super.onResume();
        
        if (this.listState != null)
        {
            // It is applied once and then cleared, so a later resume does not jump back.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        
        InterstitialAds.onResume(this);
    }

    /** {@inheritDoc} */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        this.retainingInstance = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Along with the list state, the pending item, the dialog flag and every trackInfo string
        // are saved, so onCreate can reopen the dialog and the progress state.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        
        if (this.pendingTrackInfoItem != null)
        {
        	outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise the last
        // stored value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
        	View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null)
        	{
        		this.trackInfoScrollY = scrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
        	}
        }
        
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText",  this.statusText);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onStart()
    {
        super.onStart();

        InterstitialAds.onStart(this);
        UiHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
        // The playback mode is read again on each start, so a change made on another screen is
        // picked up.
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        // Binding starts only if the service is neither bound nor being bound. onStop clears both
        // flags so the next start binds again.
        if (!this.isServiceBound && !this.bindingInProgress)
        {
            this.bindingInProgress = true;
            Intent i = new Intent("com.torvavel.templeprayers.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
            this.bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (this.audioServiceReceiver == null)
        {
            // The receiver is registered for the audio service's five broadcasts and unregistered
            // in onStop, so events arrive only while the activity is started.
            IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio58351_AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
            {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        
        if (this.setRingtoneReceiver == null)
        {
            // The ringtone receiver gets the success and error broadcasts for sounds asked for
            // through setItemAsRingtone.
            IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio58351_SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null)
            {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null)
        {
            // The playlist manager's load, save, expand and error results reach the activity only
            // between onStart and onStop.
            IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.torvavel.templeprayers.Audio58351.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio58351_PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null)
            {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        
        // The seek bar is refreshed at once. If the service is not connected yet, this leaves it
        // disabled.
        this.updateSeekBar();        
    }

	/** {@inheritDoc} */
	@Override
    protected void onStop()
    {
        super.onStop();
    	    	
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (this.playlistIsExpandable && !Audio58351_PlaylistManager.isSavingOrExpanding(this))
        {
            this.savePlaylist();
        }
        
        if (this.cacheSyncTask != null)
        {
            // The cache sync task is cancelled on stop, and the field cleared.
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Unbinding also covers a bind still in progress, so the connection is not leaked.
        if (this.isServiceBound || this.bindingInProgress)
        {
            this.unbindService(this.playerConnection);
            this.isServiceBound = false;
            this.bindingInProgress = false;
        }
        
        if (this.audioServiceReceiver != null)
        {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        
        if (this.setRingtoneReceiver != null)
        {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        
        if (this.playlistManagerReceiver != null)
        {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        
        // The cached views are dropped, and updateSeekBar and setTrackTitle look them up again on
        // the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        
        // The spinner and its pending flag are cleared, so a stopped activity does not show
        // progress when it comes back.
        this.hideRefreshProgress();
        
        InterstitialAds.onStop(this);
    }
}
