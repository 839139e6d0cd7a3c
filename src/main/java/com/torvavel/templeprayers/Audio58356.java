/*
 * Runs the screen that lists one playlist's tracks and drives their playback. onCreate either
 * builds the playlist at once from bundled resource arrays or, for an expandable playlist, asks
 * Audio58356_PlaylistManager to load a saved JSON copy, whose broadcasts are heard by a receiver
 * registered in onStart. onStart binds the player service and registers three receivers, and
 * onStop unbinds and unregisters them, so the two must stay paired. Clicks, context-menu entries
 * and options-menu items mostly become intents sent with startService to the player, ringtone,
 * cache or playlist-manager services. Shuffle and repeat modes live in a shared preferences file,
 * the list scroll position in the activity's own preferences, and track-info dialog text in the
 * saved instance state.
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
import android.graphics.Color;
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
 * Lists the tracks of a playlist and controls their playback through
 * AudioService.
 */
public class Audio58356 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Handler on the thread that creates the activity; onPrepareDialog posts its retry and no-item
	 * runnables here so they run only after dialog preparation has returned.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * One toast, created lazily by showToast and reused, so each new shuffle or repeat message
	 * replaces the text of the same toast object.
	 */
	private Toast toast = null;
	SeekBar seekBar;
	/**
	 * serviceBound and serviceBindPending together gate binding: onStart binds only when both are
	 * false, playTrack binds when serviceBound is false, and onStop unbinds when either is set and
	 * then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindPending = false;
	/**
	 * Drives the blinking of the current time while paused; startTimeBlink starts it and
	 * showCurrentTime stops it. The blink runnable is given this activity.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Audio58356_BlinkRunnable(this));
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageButton playButton, pauseButton;
	private boolean retainingConfig;
	private ImageView backgroundImage;
	/**
	 * True only when onCreate ran without saved state; refreshListAdapter reads it to decide on
	 * auto-play and clears it once that check has run.
	 */
	boolean initialLoad;
	
	private static boolean isFirstRun = true;
	
	// Playlist shown in the list
	Playlist playlist;
	private static final String LIST_STATE = "listState";
	
	// Saved list view state
	private Parcelable listState;
	
	// State info
	private boolean playlistExpandable;
	private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * -1 marks the theme as not yet resolved; onCreate asks UiHelper only then, and the value is
	 * reused for the action bar and the app title in share text.
	 */
	int themeId = -1;
	
	/**
	 * Re-read from PodcastPreferences in every onStart.
	 */
	StreamMode streamMode = StreamMode.STREAM;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();

	// Audio
	AudioItem pendingInfoItem;
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing; it is given
	 * this activity.
	 */
	Runnable progressUpdater = new Audio58356_ProgressUpdater(this);
	/**
	 * Null until a service connection supplies it and again after onDestroy; each use below checks
	 * it for null first, directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * When null, the download and delete context actions fall back to starting AudioCacheService
	 * with an intent, and cancel (group 13) does nothing.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private Audio58356_AudioServiceReceiver audioServiceReceiver;
	private Audio58356_SetRingtoneReceiver ringtoneReceiver;
	private Audio58356_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheStatusTask cacheSyncTask;
	/**
	 * The same playerConnection object is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio58356_CacheServiceConnection(this);
	
	private static final String STATUS_TEXT = "StatusText";
    /**
     * Text last shown as the track title; saved in the instance state and put back on the title in
     * onCreate.
     */
    String statusText;
	
	// Settings
	private static final String PLAYER_STATE = "playerState";
	/**
	 * The list position keys live in this activity's own preferences (getPreferences). The shuffle
	 * and repeat keys live in the shared "com.torvavel.templeprayers.AudioActivity" file.
	 */
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Mode values are stored with the enum's name() and read back with valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	// Track details dialog
	private View trackInfoView;
	TrackMetadata trackInfoMetadata;
	TrackInfoTask infoTask;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
		   trackInfoShoutcast, trackInfoDescription;
	/**
	 * While true, onPrepareDialog fills the track-info dialog from the trackInfo strings and
	 * onSaveInstanceState records its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the description, captured in onSaveInstanceState and reapplied through
	 * ScrollToOffsetRunnable when the dialog is prepared.
	 */
	int trackInfoScrollY;
    private static final String TRACKINFO_TITLE = "TrackInfoTitle";
    private static final String TRACKINFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACKINFO_ARTIST = "TrackInfoArtist";
    private static final String TRACKINFO_YEAR = "TrackInfoYear";
    private static final String TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACKINFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACKINFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Key for the item whose info was still loading, so after recreation onPrepareDialog for
     * DIALOG_PROGRESS has an item to load again.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

    // Misc dialogs
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    
    // Refresh menu item
	private MenuItem refreshMenuItem;
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean showRefreshProgress;
    /**
     * Set for expandable playlists; decides whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;

    // Scrolling
	private int listOffset;
	/**
	 * Added to list row positions to get playlist indexes, and subtracted when scrolling the list
	 * to a playlist index.
	 */
	boolean timeHidden = false;
	
	/**
	 * -1 until onCreate reads the display rotation, and stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
		// The controls are inflated into a stub at runtime; if the stub or any button is missing,
		// the null checks below just skip wiring it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps whatever id the music_controls layout gives its root instead of
			// overwriting it.
			stub.setInflatedId(View.NO_ID);
			View musicControls = stub.inflate();
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore invalid color and fallback to default
					}
				}
			}
		}

		// Buttons are looked up only when not cached yet; updatePlayButtons uses the same lazy
		// lookup, so both may fill these fields.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null)
			indicatorShuffleBox.setOnClickListener(this);
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null)
			indicatorRepeatBox.setOnClickListener(this);
		
        if(themeId == -1)
           themeId = UiHelper.getThemeId(this);
            
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	// Whether to show home-as-up comes from the shared static checker, asked with the
        	// "list" key.
        	UiHelper.configureActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
        	UiHelper.applyTheme(this, actionBar, themeId);
        }
        
		// Context menu for playlist
		ListView lv = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio58356_background_image);
		}
		
		// Restores track-info text and refresh flags written by onSaveInstanceState; keys absent
		// from the bundle give null, false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			pendingInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLL_Y, 0);
			
		    statusText = savedInstanceState.getString(STATUS_TEXT);
		    if (statusText != null)
		    	setTrackTitle(statusText);

			showRefreshProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		// Auto-play is allowed only on a fresh create, not after a configuration change restored a
		// bundle.
		initialLoad = savedInstanceState == null;

        // Load the list of audio files and display it
		if (!Audio58356_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists come from a saved JSON file through the manager service; other
			// playlists are built synchronously from resource arrays in the else branch.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio58356_track_types, R.array.Audio58356_track_files);
		
			if (playlistExpandable) {
				// Keeps the refresh item in the options menu for this playlist.
				needRefreshAction = true;

				// Set to 0 while the track info dialog is showing or pending. Otherwise it is
				// one day (86,400,000 ms).
				long maxAgeMillis = 0;
				if (!showingTrackInfo && pendingInfoItem == null)
					maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				
				// Nothing is returned to this call; results come back as manager broadcasts, which
				// the receiver registered in onStart listens for.
				Intent intent = new Intent(
						"com.torvavel.templeprayers.Audio58356.PlaylistManager.action.LOAD",
						null,
						this,
						Audio58356_PlaylistManager.class);
				intent.putExtra(
						"com.torvavel.templeprayers.PlaylistManager.extra.FILENAME",
						"Audio58356_playlist.json");
				intent.putExtra(
						"com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);
				startService(intent);
			} else {
				// Build the playlist from the bundled resources
				playlist = new PlaylistExpander(this)
					.setPath("Audio58356/playlist_451025_492409_58356")
						.setResources(this,
							R.array.Audio58356_track_files,
							R.array.Audio58356_track_titles,
							R.array.Audio58356_track_descriptions,
							R.array.Audio58356_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				// The playlist exists now, so the adapter is attached at once; its auto-play check
				// only fires if the service happens to be connected already.
				refreshListAdapter(lv);
			}
		} else {
			// The manager is already busy, so no new load starts; on a fresh create there is no
			// bundle, so the expandable flag is computed again here.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio58356_track_types, R.array.Audio58356_track_files);
			}
			if (Audio58356_PlaylistManager.isExpanding(this)) {
				// Shows the spinner now, or defers it until the options menu exists.
				showRefreshProgress();
			}
		}
        
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        InterstitialAds.onCreate();

        ActivityHelper.register(this);

		// The rotation is only recorded into displayRotation here.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }
    
    /**
     * Formats the item as listening_to text. For example, title "Om", artist "A" and year "2001"
     * give "Om (A, 2001)". With no title the URI is used and no details are added. A null item
     * gives an empty string.
     */
    private String describeItem(AudioItem item) {
    	String title = "";
    	if (item != null) {
    		title = item.getTitle();
			// With no title the URI stands in, and the details and URI-sharing steps are skipped.
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title == null || title.length() <= 0)
					title = "";
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// The URI goes after the details; for example title "Om" with no details,
				// shouldShareUri true and URI u gives "Om u" before formatting.
				if (item.shouldShareUri()) {
					if (title.length() > 0)
						title += " ";
					title += item.getUri();
				}
			}
		}
    	// Only non-empty text is wrapped in the listening_to format; both share paths treat an
    	// empty result as the cue to use the app title instead.
    	return title.length() > 0 ? getString(R.string.listening_to, title) : title;
    }

	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and phone support when the type is TYPE_RINGTONE. The first failed check shows
	 * a long toast and starts nothing. Otherwise SetRingtoneService gets the item, the playlist
	 * folder and the type, and the ringtone receiver registered in onStart listens for its
	 * RINGTONE_SET and ERROR broadcasts.
	 */
	private void setAsRingtone(int index, int type) {
		final String state = Environment.getExternalStorageState();
		
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast toast = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (audioItem != null) {
					if (audioItem.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	
					} else {
						Intent setRingtoneIntent = new Intent(this,
								SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Attaches the playlist to the list, restores the saved scroll position and may start playback
	 * once. The first call creates the PlaylistAdapter; later calls keep that adapter and give it
	 * the new playlist through setPlaylist.
	 */
	void refreshListAdapter(ListView lv) {
		if (lv != null) {
	    	if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio58356));
	    	} else {
	    		PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
	    		if (pa != null)
	    			pa.setPlaylist(playlist);
	    	}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Defaults of 0 and 0 put the list at its top when savePosition has never run.
				int pos = settings.getInt(LIST_INDEX, 0);
				int top = settings.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(pos, top);
			}

			// Check if we should start playing automatically
			if (initialLoad && playlist != null && audioService != null) {
		    	// Auto-play needs a fresh create, a playlist and an already bound service; it
		    	// plays track 0 only when the service reports it is idle.
		    	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    	if (audioService.isIdle() ||
		    		(audioService.isIdle() && !samePlaylist)) {
					// Play first track
					playTrack(0);            			
				}
				// Cleared once the check has run, so later refreshes never auto-play.
				initialLoad = false;
			}
		}
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    // Hands a newly loaded playlist to the service, keeping the current track
    void attachPlaylistToService(Playlist newPlaylist) {
    	// If the service has no playlist yet, the new one is attached as is. If the service's
    	// playlist is neither the activity's playlist nor the new one, the method returns and the
    	// service keeps its playlist.
    	if (audioService != null && newPlaylist != null) {
    		Playlist currentPlaylist = audioService.getPlaylist();
    		if (currentPlaylist != null) {
    			Playlist.prepare();
    			if (!currentPlaylist.isSamePlaylist(playlist)) {
    				if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				// Need to find the current index in the playlist
    				int currentIndex = currentPlaylist.getCurrentIndex();
    				// The old playlist's index is kept only if its item there is the one the
    				// service is playing; otherwise the item is looked up in the new playlist,
    				// first by item and then by URI. Example: the service plays URI u, and the new
    				// list holds u at index 5; if indexOf returns -1, indexOfUri gives 5.
    				if (currentIndex == -1 ||
    					!AudioItem.isSame(
    						currentPlaylist.getItem(currentIndex),
    						audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						currentIndex = newPlaylist.indexOf(currentItem);
    						if (currentIndex == -1)
    							currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
    					} else {
    						currentIndex = -1;
    					}
    				}
    				// An index of -1 or out of range leaves the new playlist's own current index
    				// unchanged.
    				if (newPlaylist.isValidIndex(currentIndex)) {
    					newPlaylist.setCurrentIndex(currentIndex);
    				}
    			}
    			// Copies the service's player state onto the new playlist whenever the service
    			// already had a playlist, even when the index step was skipped.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		// setPlaylist is followed by syncPlaylist here as in playTrack and the play button.
    		audioService.setPlaylist(newPlaylist);
    		audioService.syncPlaylist();
    	}
    }
    
    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
    	ImageView shuffleIndicator =
    			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, updates the
     * indicator, stores the mode, then toasts. On SHUFFLE the activity's list is always
     * reshuffled, while the service's list is reshuffled only when there is no activity playlist
     * or hasSameOrder reports a different order.
     */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
    	// Update playlists
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
	    	if (mode == PlaylistMode.SHUFFLE) {
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
	    	}
		}
		updateShuffleIndicator(mode);

		// Store new mode in preferences
		SharedPreferences settings =
    		getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor settingsEditor = settings.edit();
    		if (settingsEditor != null) {
	    		settingsEditor.putString(PLAYLIST_MODE, mode.name());
	    		// commit writes synchronously, so getShuffleMode called right after sees the new
	    		// value.
	    		settingsEditor.commit();
    		}
    	}
    	
    	// Show toast
    	if (toastText != null && toastText.length() > 0)
        	showToast(toastText);
    }

    /**
     * Any value outside the three known modes shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
    	ImageView repeatIndicator =
    			(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
    }
    
    void updateModeIndicators() {
    	// Both modes come from preferences, so the indicators match what the menus and buttons
    	// will read.
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Unlike shuffle, repeat is set on the service itself rather than on the service's playlist,
     * and it is stored in the same shared preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);

		// Store new mode in preferences
		SharedPreferences settings =
			getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor settingsEditor = settings.edit();
    		if (settingsEditor != null) {
	    		settingsEditor.putString(REPEAT_MODE, mode.name());
	    		settingsEditor.commit();
    		}
    	}
    	
    	if (toastText != null && toastText.length() > 0)
    		showToast(toastText);
    }
    
    /**
     * Empty or null text shows nothing; otherwise the single cached toast is reused with the new
     * text.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
	    	if (toast == null)
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (toast != null) {
	    		toast.setText(text);
	    		toast.show();
	    	}
    	}
    }
    
    /**
     * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
     * holds this activity's playlist, so playback of another list still shows play here.
     */
    void updatePlayButtons(boolean isPlaying) {
    	boolean playingThisList = isPlaying && isPlayingPlaylist();
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null) {
	    	if (playingThisList)
	    		playButton.setVisibility(View.GONE);
	    	else
	    		playButton.setVisibility(View.VISIBLE);
    	}
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null) {
	    	if (playingThisList)
	    		pauseButton.setVisibility(View.VISIBLE);
	    	else
	    		pauseButton.setVisibility(View.GONE);
    	}
    }
    
    private void setTotalTime(String time) {
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(time);
    }

    /**
     * Sets the current index, hands the playlist to the service and starts it with a play intent
     * carrying the index. When not yet bound, the same intent is used to bind and the bind is
     * marked pending; when bound, the seek bar is refreshed at once. Nothing happens when the
     * adapter has no item at the position or the service is not connected.
     */
    private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
    	AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
	    	audioService.setPlaylist(this.playlist);
	    	audioService.syncPlaylist();
	    	audioService.setAutoResume(false);
	        Intent intent = new Intent(
	        		audioService.getPlayAction(),
	        		null,
	        		this,
		    		audioService.getClass());
	        intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", position);
	        startService(intent);
	        // Cleared so the next updateSeekBar finds no cached view and sets the title from the
	        // service's now-playing text.
	        trackTitleView = null;
	        if (!serviceBound) {
	        	serviceBindPending = true;
	        	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	        } else {
	        	updateSeekBar();
	        }
		}    	
    }

    /**
     * Only the three RingtoneManager types passed by the context menu are accepted; any other
     * value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
    	String name;
    	
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return name;
    }

    void setCurrentTime(String time) {
		// The view is looked up once and cached; showCurrentTime acts only after this cache is
		// filled.
		if (timeCurrentView == null)
			timeCurrentView =
				(TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
    }

    final void setTrackTitle(String title) {
    	// Stored before touching the view, so onSaveInstanceState keeps the text even if the view
    	// is missing.
    	statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
    }
    
    void showCurrentTime() {
    	// Shows the current time steadily, as while playing. Does nothing until setCurrentTime
    	// has looked up timeCurrentView.
    	if (progressTicker != null && timeCurrentView != null) {
    		progressTicker.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }
    
    // Blinks the current time, as while paused.
    void startTimeBlink() {
    	if (progressTicker != null)
    		progressTicker.start();
    }
    
    /**
     * Puts the bar and the current-time label back to the start; the total time is left as it is.
     */
    void resetSeekBar() {
    	if (seekBar == null)
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null)
    		seekBar.setProgress(0);
    	setCurrentTime("0:00");
    }
    
    /**
     * Builds a fresh playlist from the asset path and hands it to the manager through the static
     * setCurrentPlaylist, since the intent carries only resource ids and the file name. The EXPAND
     * intent asks the manager to save the result to Audio58356_playlist.json afterwards, and the
     * spinner stays until hideRefreshProgress. If building fails, a toast is shown and the current
     * list is refreshed.
     */
    final void expandPlaylist() {
		Intent intent = new Intent(
				"com.torvavel.templeprayers.Audio58356.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio58356_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setPath("Audio58356/playlist_451025_492409_58356")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio58356_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58356_track_files);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58356_track_titles);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58356_track_descriptions);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58356_track_types);
			intent.putExtra(
					"com.torvavel.templeprayers.PlaylistManager.extra.FILENAME",
					"Audio58356_playlist.json");
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Show the playlist as it is
			refreshListAdapter(getListView());
		}
    }

    /**
     * The stored name wins: a missing key gives OFF, and a stored "ALL_TRACKS" gives ALL_TRACKS.
     * valueOf throws IllegalArgumentException for a name that matches no constant. The playlist
     * and then the service are asked only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
	    
		SharedPreferences settings = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else 
				mode = RepeatMode.OFF;
		}
		
		return mode;
    }

    /**
     * Same lookup as getRepeatMode: a missing key gives SEQUENTIAL, and the playlist or service is
     * asked only when the preferences object is null.
     */
    final PlaylistMode getShuffleMode() {
    	PlaylistMode mode = null;
    	
		SharedPreferences settings = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			mode = PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad helper runs before the default back handling finishes the activity.
        InterstitialAds.onBackPressed(this);
  		super.onBackPressed();
    }
    
    /**
     * Stores the first visible row and its pixel offset, plus the player state and current track
     * when a playlist exists. Example: with row 5 first and its top at -20, it saves 5 and -20,
     * and refreshListAdapter later calls setSelectionFromTop(5, -20). An empty list saves top 0.
     */
    private void savePosition() {
    	int index = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = v == null ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor settingsEditor = settings.edit();
    		if (settingsEditor != null) {
	    		settingsEditor.putInt(LIST_INDEX, index);
	    		settingsEditor.putInt(LIST_TOP, top);
	    		if (playlist != null) {
	    			settingsEditor.putString(PLAYER_STATE, playlist.getPlayerState().name());
	    			settingsEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
	    		}
	    		settingsEditor.commit();
    		}
    	}
    }
    
    // Tests if the service is playing this activity's playlist
    final boolean isPlayingPlaylist() {
    	// False when the service or the activity's playlist is missing.
    	return audioService != null &&
    			playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasPhoneService()
    {
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
        // false.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Text comes from the service's now-playing text when it has a track, skipping the no_track
     * text, with the URI added when the item allows sharing. Otherwise it describes the playlist's
     * current item, and if the text is still empty it falls back to the app title.
     */
    private Intent createShareIntent() {
    	Intent intent = null;
    	String title = "";
    	
    	if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
				title = getString(R.string.listening_to, nowPlayingText);
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (title.length() > 0)
					title += " ";
				title += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = describeItem(playlist.getCurrentItem());
		}

		if (title.length() == 0) {
			title = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		}

    	intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, title);

    	return intent;
    }     
    
    /**
     * If the refresh item exists the spinner is set on it and the deferred flag cleared; otherwise
     * the flag is set for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		showRefreshProgress = false;
    	} else {
    		showRefreshProgress = true;
    	}
    }
    
    /**
     * Also clears the deferred flag, so a menu created later does not restart the spinner.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	
    	showRefreshProgress = false;
    }
    
    final void updateSeekBar() {
		// Looked up on every call because onStop clears the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		// The bar is disabled while this list is not the one the service holds.
    		if (audioService == null || !isPlayingPlaylist()) {
    			seekBar.setEnabled(false);
    		} else {
	    		seekBar.setEnabled(true);
	    		if (audioService.hasTrack()) {
		    		// Duration and position go straight to setMax and setProgress; a -1 from
		    		// either shows "0:00" in the matching label.
		    		seekBar.setMax(audioService.getDuration());
		    		// Title is only set when no view is cached, which playTrack and onStop arrange
		    		// by clearing trackTitleView.
		    		if (trackTitleView == null)
		    			setTrackTitle(audioService.getNowPlayingText());
	    			final int currentTime = audioService.getPosition();
	    			if (currentTime != -1) {
	    				seekBar.setProgress(currentTime);
	    				setCurrentTime(TimeFormatter.format(currentTime));
	    			} else {
	    				seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	    			}
	    			final int totalTime = audioService.getDuration();
	    			if (totalTime != -1) {
	    				setTotalTime(TimeFormatter.format(totalTime));
	    			} else {
	    				setTotalTime("0:00");
	    			}
	    			if (audioService.isPlaying()) {
			    		// Scheduled only while playing, so a paused track's position is not
			    		// updated from here.
			    		seekBar.postDelayed(progressUpdater, 1000);
	    			}
	    		} else {
	    			seekBar.setProgress(0);
	    		}
	    		// A new listener is set on each refresh, and the buttons follow the service's
	    		// playing state.
	    		seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
	    		updatePlayButtons(audioService.isPlaying());
    		}
    	}
    }

    /**
     * Hands the playlist to the manager through the static setCurrentPlaylist, since the SAVE
     * intent carries only the file name.
     */
    final void savePlaylist() {
		Intent intent = new Intent(
    			"com.torvavel.templeprayers.Audio58356.PlaylistManager.action.SAVE",
    			null,
    			this,
    			Audio58356_PlaylistManager.class);
		intent.putExtra(
				"com.torvavel.templeprayers.PlaylistManager.extra.FILENAME",
				"Audio58356_playlist.json");
		Audio58356_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play re-sends the activity's playlist to the service, then asks it to play the
			// current index, or 0 without a playlist, with player type 0.
			if (id == R.id.play) {
				if (audioService != null) {
			    	audioService.setPlaylist(this.playlist);
			    	audioService.syncPlaylist();
			        Intent intent = new Intent(
			        		audioService.getPlayAction(),
			        		null,
			        		this,
				    		audioService.getClass());
			        intent.putExtra(
			        		"com.torvavel.templeprayers.extra.TRACK_INDEX",
			        		playlist != null ? playlist.getCurrentIndex() : 0);
			        intent.putExtra(
			        		"com.torvavel.templeprayers.extra.PLAYER_TYPE",
			        		0);
			        startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
			        Intent intent = new Intent(
			        		audioService.getPauseAction(),
			        		null,
			        		this,
				    		audioService.getClass());
			        startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
			        Intent intent = new Intent(
			        		audioService.getStopAction(),
			        		null,
			        		this,
				    		audioService.getClass());
			        startService(intent);
				}
			} else if (id == R.id.prev) {
				// Only when the service holds this list are prev and next sent to it; otherwise
				// the selection moves inside the playlist and the rows are redrawn, with no
				// playback.
				if (isPlayingPlaylist()) {
			        Intent intent = new Intent(
			        		audioService.getPreviousAction(),
			        		null,
			        		this,
				    		audioService.getClass());
			        startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter lva = (BaseAdapter)getListAdapter();
					if (lva != null)
						lva.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
			        Intent intent = new Intent(
			        		audioService.getNextAction(),
			        		null,
			        		this,
				    		audioService.getClass());
			        startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter lva = (BaseAdapter)getListAdapter();
					if (lva != null)
						lva.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
	        	// Toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
	        	if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
	        		setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		        else
		        	setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
	        	RepeatMode mode = getRepeatMode();
	        	// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
	        	// toast.
	        	switch (mode) {
	        	case OFF:
	        		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	        		break;
	        	case ONE_TRACK:
	        		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	        		break;
	        	case ALL_TRACKS:
	        		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	        		break;
	        	default:
	        		break;
	        	}
	        }
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
    	// Check if the event is from our context menu
    	int index = item.getItemId();
    	// The item id is the row position set in onCreateContextMenu, and listOffset turns it into
    	// a playlist index. Groups: 1 to 3 set ringtone, notification or alarm, 4 shares, 6 opens
    	// track info, 11 and 12 download with or without auto-play, 13 cancels, 14 and 15 play, 16
    	// pauses, 17 stops, 18 resets progress and 19 deletes the cached file.
    	if (index != AdapterView.INVALID_POSITION) {
    		index += listOffset;
    		switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				// Counts as handled even when the option is disabled, so the event never reaches
				// super.
				handled = true;
				break;
			case 2:
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			case 3:
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// The same empty-text fallback to the app title as createShareIntent.
							String title = describeItem(audioItem);
							if (title.length() == 0)
								title = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null)
						startActivity(intent);
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
		    			// Stored before showDialog because onPrepareDialog for DIALOG_PROGRESS
		    			// reads it to start the metadata load.
		    			pendingInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Live streams and non-cacheable items are ignored; the last download
						// argument and the AUTOPLAY extra are true here and false in group 12.
						if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
								"com.torvavel.templeprayers.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
								intent.putExtra(
										"com.torvavel.templeprayers.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.torvavel.templeprayers.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.torvavel.templeprayers.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.torvavel.templeprayers.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.torvavel.templeprayers.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancel needs the bound cache service; there is no intent fallback as in the
				// download and delete groups.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				handled = true;
				break;
			case 14:
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				if (audioService != null && playlist != null) {
					boolean playlistBound =
						playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only on the service's current track of this list; any
					// other row is ignored.
					if (playlistBound && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
				        		audioService.getPauseAction(),
				        		null,
				        		this,
					    		audioService.getClass());
				        startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playlistBound =
						playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistBound && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
				        		audioService.getStopAction(),
				        		null,
				        		this,
					    		audioService.getClass());
				        startService(intent);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean updateAdapter = false;
					boolean currentTrackSelected =
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index);
					if (currentTrackSelected) {
						// Stop the track first if it is playing
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						// For the current track the player seeks to the start and the stored
						// progress of its entry is zeroed if the cache service is bound.
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getEntry(index), 0);
						updateAdapter = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getEntry(index), 0);
						updateAdapter = true;
					}
					
					// Update the playlist adapter
					if (updateAdapter) {
			    		BaseAdapter lva = (BaseAdapter)getListAdapter();
			    		if (lva != null)
			    			lva.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(audioItem.getUri());
						} else {
							Intent intent = new Intent(
							"com.torvavel.templeprayers.AudioCache.action.DELETE",
							null, getApplicationContext(),
							AudioCacheService.class);
							intent.putExtra(
									"com.torvavel.templeprayers.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				break;
    		}
    	}
    	
    	// super sees only unknown groups and INVALID_POSITION items.
    	if (!handled)
    		handled = super.onContextItemSelected(item);
    	
    	return handled;
    }
    
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast expects the menu to come from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position + listOffset;
		// Entries are added only for a valid index; each uses the raw row position as item id, and
		// onContextItemSelected adds listOffset back.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs phone support, which setAsRingtone checks again.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(
						1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(
						2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(
						3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(
						4,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;
        
		switch(id) {
	        case DIALOG_ABOUT:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater li = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                	.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetOnClickListener(this))
                    .setOnCancelListener(new ResetOnCancelListener(this))
                    .create();
                break;
			case DIALOG_PROGRESS:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelTaskListener, which is given this
				// activity.
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			default:
	        	dialog = super.onCreateDialog(id);
	        	break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share intent is computed when the menu is created, from what is playing at that
		// moment.
		if (shareActionEnabled) {
    		// Set up ActionProvider for share action
    		MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				// The provider ranks share targets by the history kept in this file.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// Only expandable playlists keep the refresh item; a spinner requested earlier is applied
		// now that the item exists.
		if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress)
	    		showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // The info task is cancelled with interruption, and references are dropped so the
        // background drawable can be released.
        InterstitialAds.onDestroy(this);
 
        super.onDestroy();
        if (infoTask != null) {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        pendingInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Row positions become playlist indexes by adding listOffset; a negative index is ignored.
    	int index = listOffset + position;
    	if (index >= 0)
    		playTrack(index);
    	super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Shuffle choices change the mode but return false, so UiHelper and super see them too;
    	// repeat choices count as handled only when a playlist exists.
    	boolean handled;
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		}
    		handled = true;
    		break;
    	case R.id.refresh:
    		savePosition();
    		expandPlaylist();
    		handled = true;
    		break;
    	case R.id.share:
    		startActivity(createShareIntent());
    		handled = true;
    		break;
    	case R.id.shuffle_mode_on:
    		setShuffleMode(PlaylistMode.SHUFFLE, null);
    		handled = false;
    		break;
    	case R.id.shuffle_mode_off:
    		setShuffleMode(PlaylistMode.SEQUENTIAL, null);
    		handled = false;
    		break;
    	case R.id.repeat_mode_off:
    		handled = false;
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			handled = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		handled = false;
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			handled = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		handled = false;
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			handled = true;
    		}
    		break;
    	case R.id.goto_current_track:
    		// Scrolls to the current track's row, turning the playlist index into a list position
    		// by subtracting listOffset.
    		if (isPlayingPlaylist() && audioService.hasTrack() && playlist.getCurrentIndex() != -1)
    			getListView().smoothScrollToPosition(playlist.getCurrentIndex() - listOffset);
    		else
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		handled = true;
    		break;
    	default:
    		handled = false;
    		break;
    	}
    	// Short-circuits: UiHelper is asked only if the switch did not handle the item, and super
    	// only if UiHelper did not either.
    	return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	InterstitialAds.onPause(this);
    	super.onPause();
    	// The scroll position and current track are saved on every pause, so a later
    	// refreshListAdapter restores them.
    	savePosition();
    	retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		// Each field's heading, divider and text are shown only when the field is non-empty
    		// and otherwise all hidden; the title falls back to track_has_no_title.
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
    					titleText.setText(trackInfoTitle);
    				else
    					titleText.setText(getString(R.string.track_has_no_title));
    			}
    			
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (artistHeading != null)
    					artistHeading.setVisibility(View.VISIBLE);
    				if (artistLine != null)
    					artistLine.setVisibility(View.VISIBLE);
    				if (artistText != null) {
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (artistHeading != null)
    					artistHeading.setVisibility(View.GONE);
    				if (artistLine != null)
    					artistLine.setVisibility(View.GONE);
    				if (artistText != null)
    					artistText.setVisibility(View.GONE);
    			}
    			
    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (albumHeading != null)
    					albumHeading.setVisibility(View.VISIBLE);
    				if (albumLine != null)
    					albumLine.setVisibility(View.VISIBLE);
    				if (albumText != null) {
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (albumHeading != null)
    					albumHeading.setVisibility(View.GONE);
    				if (albumLine != null)
    					albumLine.setVisibility(View.GONE);
    				if (albumText != null)
    					albumText.setVisibility(View.GONE);
    			}
    			
    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (yearHeading != null)
    					yearHeading.setVisibility(View.VISIBLE);
    				if (yearLine != null)
    					yearLine.setVisibility(View.VISIBLE);
    				if (yearText != null) {
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (yearHeading != null)
    					yearHeading.setVisibility(View.GONE);
    				if (yearLine != null)
    					yearLine.setVisibility(View.GONE);
    				if (yearText != null)
    					yearText.setVisibility(View.GONE);
    			}
    			
    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (shoutcastHeading != null)
    					shoutcastHeading.setVisibility(View.VISIBLE);
    				if (shoutcastLine != null)
    					shoutcastLine.setVisibility(View.VISIBLE);
    				if (shoutcastText != null) {
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (shoutcastHeading != null)
    					shoutcastHeading.setVisibility(View.GONE);
    				if (shoutcastLine != null)
    					shoutcastLine.setVisibility(View.GONE);
    				if (shoutcastText != null)
    					shoutcastText.setVisibility(View.GONE);
    			}
    			
    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (descriptionHeading != null)
    					descriptionHeading.setVisibility(View.VISIBLE);
    				if (descriptionLine != null)
    					descriptionLine.setVisibility(View.VISIBLE);
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					// Restore the saved scroll position once laid out
    					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null)
    						scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
    				}
    			} else {
    				if (descriptionHeading != null)
    					descriptionHeading.setVisibility(View.GONE);
    				if (descriptionLine != null)
    					descriptionLine.setVisibility(View.GONE);
    				if (descriptionText != null)
    					descriptionText.setVisibility(View.GONE);
    			}
    		}
    	} else if (id == DIALOG_PROGRESS) {
    		// Picks a loader by source: live streams go to ItemLoadTask with the URI, bundled
    		// assets to ReadMetadataTask with an opened asset descriptor, and anything else to
    		// MetadataLoader with the URI. Each task is kept in infoTask so onDestroy can cancel
    		// it.
    		AudioItem audioItem = pendingInfoItem;
    		if (audioItem != null) {
    			if (audioItem.getSourceType().isLiveStream()) {
    				pendingInfoItem = audioItem;
    				StreamItemCallback callback = new StreamItemCallback(this, audioItem);
    				ItemLoadTask task = new ItemLoadTask(callback);
    				infoTask = task;
    				task.execute(new String[]{audioItem.getUri()});
    			} else {
    				pendingInfoItem = audioItem;
    				ItemCallback callback = new ItemCallback(this, audioItem);
    				if (audioItem.isAsset()) {
    					ReadMetadataTask task = new ReadMetadataTask(callback);
    					infoTask = task;
    					try {
    						String uri = audioItem.getUri();
    						String folder = playlist != null ? playlist.getFolder() : null;
    						// For example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
    						// With a null or empty folder, or no playlist yet on a restored page,
    						// the uri is used alone.
    						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
    						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
    					} catch (IOException e) {
    						e.printStackTrace();
    						infoTask = null;
    						pendingInfoItem = null;
    						if (uiHandler != null)
    							uiHandler.post(new ItemRetryRunnable(this, audioItem));
    					}
    				} else {
    					MetadataLoader task = new MetadataLoader(callback);
    					infoTask = task;
    					task.execute(new String[]{audioItem.getUri()});
    				}
    			}
    		} else if (uiHandler != null) {
    			// With no pending item, NoItemRunnable is posted instead of loading.
    			uiHandler.post(new NoItemRunnable(this));
    		}
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Checks the submenu entries that match the stored modes each time the menu is prepared;
    	// any mode other than SEQUENTIAL checks shuffle on.
    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu subMenu = shuffleItem.getSubMenu();
    		if (subMenu != null) {
    			MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ?
    					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (checkedItem != null)
    				checkedItem.setChecked(true);
    		}
    	}
    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu subMenu = repeatItem.getSubMenu();
    		if (subMenu != null) {
    			RepeatMode mode = getRepeatMode();
    			int itemId;
    			switch (mode) {
    			case OFF:
    				itemId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				itemId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				itemId = R.id.repeat_mode_all;
    				break;
    			default:
    				itemId = R.id.repeat_mode_off;
    				break;
    			}
    			MenuItem checkedItem = subMenu.findItem(itemId);
    			if (checkedItem != null)
    				checkedItem.setChecked(true);
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// The ad hook runs on restart only for expandable playlists.
    	if (playlistExpandable)
    		InterstitialAds.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept until onResume, which applies it to the list view and clears it so it is used once.
    	listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	InterstitialAds.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The list state is also kept in the field, besides being written to the bundle.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable(LIST_STATE, listState);
    	// Only written when non-null, so onCreate then reads null and no info load is pending.
    	if (pendingInfoItem != null)
    		outState.putParcelable(GETTING_TRACK_INFO, pendingInfoItem);
    	outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    	// The description's scroll offset is captured only while the info dialog is showing.
    	if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null) {
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt(TRACKINFO_SCROLL_Y, trackInfoScrollY);
    		}
    	}
    	outState.putString(TRACKINFO_TITLE, trackInfoTitle);
    	outState.putString(TRACKINFO_ALBUM, trackInfoAlbum);
    	outState.putString(TRACKINFO_ARTIST, trackInfoArtist);
    	outState.putString(TRACKINFO_YEAR, trackInfoYear);
    	outState.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
    	outState.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);
    	outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, showRefreshProgress);
    	outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    	outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    	outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	InterstitialAds.onStart(this);
    	UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
    	// The playback mode is re-read on every start, so changes made elsewhere take effect on
    	// return.
    	streamMode = PodcastPreferences.getPlaybackMode(this);
    	// Binds with the START action and player type 0, marking the bind pending so onStop
    	// unbinds even if the connection has not arrived yet.
    	if (!serviceBound && !serviceBindPending) {
    		serviceBindPending = true;
    		Intent intent = new Intent("com.torvavel.templeprayers.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
    		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    	}
    	// Each receiver is registered only while its field is null, and onStop unregisters and
    	// nulls it, so repeated start and stop never register one twice.
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
    		filter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
    		filter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
    		filter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio58356_AudioServiceReceiver(this);
    		if (audioServiceReceiver != null)
    			registerReceiver(audioServiceReceiver, filter);
    	}
    	if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio58356_SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null)
    			registerReceiver(ringtoneReceiver, filter);
    	}
    	if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.torvavel.templeprayers.Audio58356.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Audio58356_PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null)
    			registerReceiver(playlistManagerReceiver, filter);
    	}
    	// With the service not yet connected, this disables the seek bar until a later refresh.
    	updateSeekBar();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// An expandable playlist is saved on each stop unless the manager is already saving or
    	// expanding.
    	if (playlistExpandable && !Audio58356_PlaylistManager.isSavingOrExpanding(this))
    		savePlaylist();
    	if (cacheSyncTask != null) {
    		cacheSyncTask.cancel(true);
    		cacheSyncTask = null;
    	}
    	// Unbinds when a bind was made or is still pending, then clears both flags.
    	if (serviceBound || serviceBindPending) {
    		unbindService(playerConnection);
    		serviceBound = false;
    		serviceBindPending = false;
    	}
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
    	if (playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
    	// Dropping the cached views makes updateSeekBar and setTrackTitle look them up again after
    	// a restart.
    	trackTitleView = null;
    	seekBar = null;
    	// Also clears any deferred spinner request.
    	hideRefreshProgress();
    	InterstitialAds.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    	// Nothing to do when the user leaves
    }

}
