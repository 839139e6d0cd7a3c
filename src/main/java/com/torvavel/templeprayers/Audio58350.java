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
 * Displays the tracks of the Audio58350 playlist and controls their playback.
 */

public class Audio58350 extends SherlockListActivity implements View.OnClickListener
{
	// Constants used by saveInstanceState
	private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String LIST_STATE = "listState";
	private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String START_PROGRESS_IF_ACTION_BAR = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private final static String STATUS_TEXT = "StatusText";
	
	private final static String CURRENT_TRACK = "currentTrack";
	private final static String LIST_INDEX = "listIndex";
	private final static String LIST_TOP = "listTop";
	private final static String PLAYER_STATE = "playerState";

	// Context menu groups
	private final static int GROUP_RINGTONE = 1;
	/**
	 * Every context menu item stores the row position as its item id; onContextItemSelected adds
	 * listOffset back to get the playlist index.
	 */
	private final static int GROUP_NOTIFICATION_SOUND = 2;
	private final static int GROUP_ALARM_SOUND = 3;
	private final static int GROUP_SHARE = 4;
	private final static int GROUP_TRACK_INFO = 6;
	private final static int GROUP_DOWNLOAD = 11;
	private final static int GROUP_DOWNLOAD_ONLY = 12;
	private final static int GROUP_STOP_DOWNLOAD = 13;
	private final static int GROUP_PLAY_NOW = 14;
	private final static int GROUP_PLAY = 15;
	private final static int GROUP_PAUSE = 16;
	private final static int GROUP_STOP = 17;
	private final static int GROUP_RESET_POSITION = 18;
	private final static int GROUP_DELETE = 19;

	// Dialog ids
	private final static int DIALOG_ABOUT = 0;
	/**
	 * Ids are passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refreshes it before every showing.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_RETRIEVING_INFO = 3;
	
	private static boolean sDebugEnabled = true;

	/**
	 * Shared by all instances. onCreate consults it once to decide whether home acts as up.
	 */
	private static HomeAsUpChecker navigationHelper = new HomeAsUpChecker();
	
	// The theme we're using
	int themeIndex = -1;
	
	// The current playlist
	Playlist playlist;
	
	CacheStore cacheStore;
	
	// The seek bar
	SeekBar seekBar;
	
	// The views for the current and total available time texts
	TextView currentTimeView;
	private TextView totalTimeView;
	
	// The view for the track title
	private TextView trackTitleView;

	// The play and pause buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
   
	// Music folder files
	final static String MUSIC_PLAYLIST_JSON = "Audio58350_playlist.json";
	
	// The status text
	String statusText;

	// A connection to AudioService
	AudioService audioService;
	
	// The AudioServiceReceiver used to get service events.
	private Audio58350_AudioServiceReceiver audioServiceReceiver;

	// A ringtone receiver
	private Audio58350_SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Receives load, save and expand results from Audio58350_PlaylistManager. It is registered in
	 * onStart and unregistered in onStop.
	 */
	private Audio58350_PlaylistManagerReceiver playlistManagerReceiver;
	
	// Used to cancel any current getTrackInfo
	TrackInfoTask infoTask;

	// The audio item that we're currently getting track info for
	AudioItem pendingTrackItem;
	
	// The track info dialog
	private View trackInfoView;
	
	// The track info text fields
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	// Are we showing the track info dialog?
	boolean showingTrackInfo;

	// Saved list state
	private Parcelable savedListState;

	// True while the activity is being recreated for a configuration change
	private boolean configChanging;
	
	// The AudioCacheService
	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	// Are we still on our first load?
	boolean firstLoad;
	
	// When true, show the refresh progress once the menu is ready
	private boolean refreshPending;
	
	// "Update" menu item
	private MenuItem refreshMenuItem;
	
	// True if the playlist can be expanded
	private boolean playlistExpandable;

	// True if options menu contains manual refresh item
	private boolean needRefresh;

	// How far to offset into list
	private int listOffset;

	/**
	 * Reread from PodcastPreferences in every onStart, so STREAM only holds before the first
	 * start.
	 */
	StreamMode playbackMode = StreamMode.STREAM;

	/**
	 * Cancelled and cleared in onStop when present.
	 */
	private Audio58350_CacheSyncTask cacheSyncTask;

	private ImageView backgroundView;

	/**
	 * Captured at the end of onCreate. It stays -1 when no default display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Reused by showToast, so a new message replaces the text on screen instead of queueing
	 * another toast.
	 */
	private Toast toast = null;
	
	/**
	 * bindRequested keeps onStart from binding a second time while a bind is outstanding. onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	// Is the ringtone menu option enabled?
	private boolean ringtoneEnabled = true;

	// Is the notification menu option enabled?
	private boolean notificationEnabled = true;

	// Is the alarm menu option enabled?
	private boolean alarmEnabled = true;

	// Is the share menu option enabled?
	private boolean shareEnabled = true;
	
	// Show the share menu?
	private boolean showShareMenu = true;

	boolean timeHidden = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler(); 
	
	/**
	 * Kept in fields so the same connection object is given to bindService and unbindService.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

	/**
	 * Started and stopped from the service state broadcasts. showCurrentTime does nothing
	 * until currentTimeView exists.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Audio58350_BlinkRunnable(this));

	/**
	 * Posted on the seek bar one TIME_DELAY after updatePlaybackUi, while audio is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Milliseconds: 1000 gives one progress refresh per second.
	 */
	private final static long TIME_DELAY = 1000;
	
	
	/**
	 * Called when a play, pause, stop, prev, next button or an indicator is clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist and is reset before the play request, so
					// playback starts from this list even if the service held another.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio58350.this, audioService.getClass());
					// With no playlist, the service is asked for track 0.
					intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Audio58350.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio58350.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it holds this playlist. Otherwise only
				// the local selection moves, and the list redraws to show it.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio58350.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio58350.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes. Any mode other than SEQUENTIAL counts as on and
				// turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the music controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub gets its layout here. NO_ID lets the inflated controls keep the id they
			// have in their own layout.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			// With nothing inflated, the stub's space is hidden. Every control lookup below is
			// null-checked for this case.
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)v.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure leaves the theme's default title color.
						textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default color
					}
				}
			}
		}
		
		// Set up the listener for the play and pause buttons
		if (playButton == null) {
			// Fields are only looked up while null, so an earlier lookup is reused.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		
		// If we're not given a theme, use the default theme
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeId(this);
		}
		
		// Customize the action bar to match our theme
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureActionBar(actionBar, false, navigationHelper.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		// Load the background image
		backgroundView = (ImageView)findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadInto(backgroundView, getResources(), R.drawable.audio58350_background_image);
		}

		// Get saved track info data
		boolean pendingTrackInfo = false;
		// Restores the track-info dialog state. A saved pending item means a lookup was running
		// when the activity was torn down.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingTrackItem != null) {
				pendingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			// Going through setTrackTitle puts the title back on screen and keeps statusText in
			// step with it.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These three flags decide whether the refresh item and its spinner appear once the
			// options menu is built.
			refreshPending = savedInstanceState.getBoolean(START_PROGRESS_IF_ACTION_BAR);
			needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		// Only a fresh start counts as a first load. refreshTrackList may then start playback
		// once.
		firstLoad = (savedInstanceState == null);

		// A load or expansion is already running, so no new request is sent, and its result
		// arrives through playlistManagerReceiver. The flags are computed only on a fresh start,
		// because a restored bundle already holds them.
		if (Audio58350_PlaylistManager.isLoadingOrExpanding(this)) {
			// A playlist job is already running
			if (savedInstanceState == null) {
				needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio58350_track_types, R.array.Audio58350_track_files);
			}
			// Only an expansion shows the spinner, not a plain load.
			if (Audio58350_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio58350_track_types, R.array.Audio58350_track_files);
			if (playlistExpandable) {
				// Load the saved playlist
				needRefresh = true;
				// maxAge stays 0 while track info is showing or pending. Otherwise a saved
				// playlist up to a day old is asked for: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				long maxAge = 0;
				if (!showingTrackInfo && !pendingTrackInfo) {
					maxAge = DateUtils.DAY_IN_MILLIS; // one day
				}
				Intent intent = new Intent("com.torvavel.templeprayers.Audio58350.PlaylistManager.action.LOAD", null, this, Audio58350_PlaylistManager.class);
				intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", MUSIC_PLAYLIST_JSON);
				intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// Nothing to expand; build the playlist from the resources
				playlist = new PlaylistExpander(this)
					.setPath("Audio58350/playlist_451025_492409_58350")
					.setResources(this, R.array.Audio58350_track_files, R.array.Audio58350_track_titles, R.array.Audio58350_track_descriptions, R.array.Audio58350_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode( getPlaylistMode() )
					.setRepeatMode( getRepeatMode() )
					.setOwner(getClass().getName())
					.build();
				// A playlist built from resources exists at once, so the list is filled now
				// instead of waiting for a broadcast.
				refreshTrackList(lv);
			}
		}

		// Specify volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAds.onCreate();
		ActivityHelper.register(this);
		
		// Rotation is read only here; nothing in this class updates it later.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Called when we're about to create the menu for the user to select an action. 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only the ListView is registered for a context menu, and its menu
		// info is AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// listOffset maps a row position to a playlist index. With an offset of 0 they are equal.
		int index = info.position + listOffset;
		
		// An index outside the playlist gets no menu items at all.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The item id is the row position, not the playlist index.
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// hasTelephony is true when the device reports a phone radio, or when no
			// TelephonyManager is available.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		} 
	}
	
  
	/**
	 * Called when the user pressed the menu button for this activity.
	 * 
	 * @param menu The menu to be displayed
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Optionally show the share menu 
		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider myShareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				myShareActionProvider.setShareHistoryFileName("share_history.xml");
				myShareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the audio menu, so its items follow in the same menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Save the menu item so we can enable/disable the progress indicator
		if (needRefresh) {
			// The item is kept so the progress methods can swap its action view. A spinner
			// requested before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			// Clearing the field keeps the progress methods from touching an item that has been
			// removed.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Called when the activity is destroyed by the system.
	 */
	@Override
	protected void onDestroy() 
	{
		InterstitialAds.onDestroy(this);

		super.onDestroy();

		// Cancel pending tasks
		if (infoTask != null) {
			// Interrupts any running track-info task and drops the reference to it.
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingTrackItem = null;

		audioService = null;
		
		// Clear the background image
		if (backgroundView != null) {
			// Both drawables are detached from the view before the view reference is dropped.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	
	/**
	 * Called when the menu is about to be shown; checks the current shuffle and repeat modes.
	 * 
	 * @param menu The menu to be displayed
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the entry that matches the stored shuffle mode. Any mode other than
				// SEQUENTIAL checks "on".
				MenuItem onOff = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (onOff != null) {
					onOff.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// A repeat mode not listed below falls back to checking "off".
				int idChecked = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
				case OFF:
					idChecked = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					idChecked = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					idChecked = R.id.repeat_mode_all;
					break;
				default:
					idChecked = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkable = subMenu.findItem(idChecked);
				if (checkable != null) {
					checkable.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	

	/**
	 * Called when we've paused.
	 */
	@Override
	protected void onPause() 
	{
		InterstitialAds.onPause(this);

		super.onPause();

		// List position is committed to preferences on every pause, so it outlives the process.
		saveListPosition();
		
		// Signal that next time, we're not changing configurations.
		configChanging = false;
	}
	

	/**
	 * Creates the dialog with the given ID.
	 * 
	 * @param id The ID of the dialog to show
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:		// Show the track info dialog
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState read its children.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setOnCancelListener(new InfoCancelListener(this)).create();
			break;
		case DIALOG_RETRIEVING_INFO:	// Show the progress dialog for finding track info
			// Cancelling this dialog is handled by InfoProgressCancelListener.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new InfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	

	/**
	 * Called when we're about to show a dialog. Update the dialog's contents.
	 * 
	 * @param id The ID of the dialog to prepare
	 * @param dialog The dialog to prepare
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {		// Show the track info dialog
			// Runs on every showing, so fields filled since the last one are applied. An empty or
			// null value hides the heading, divider and text of its section; only the title falls
			// back to a placeholder.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// Should we show the artist info?
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Should we show the album info?
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Should we show the year?
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Should we show the shoutcast?
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Should we show the description?
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so it runs after the new description text has been laid out.
							scroller.post(new Audio58350_ScrollRestoreRunnable(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_RETRIEVING_INFO) {
			// Start retrieving the info for the pending track
			AudioItem item = pendingTrackItem;
			if (item != null) {
				// Streams, packaged assets and plain files each use their own task type. infoTask
				// keeps the latest one so onDestroy can cancel it.
				if (item.getSourceType().isLiveStream()) {
					pendingTrackItem = item;
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					ItemLoadTask task = new ItemLoadTask(callback);
					infoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					pendingTrackItem = item;
					FileInfoCallback callback = new FileInfoCallback(this, item);
					if (item.isAsset()) {
						ReadMetadataTask task = new ReadMetadataTask(callback);
						infoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set.
							// Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null
							// or empty folder, as on a restored page whose playlist has not
							// arrived yet, leaves the uri as it is.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and the
							// error is reported from a posted runnable, outside this callback.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new InfoFileErrorRunnable(this, item));
							}
						}
					} else {
						MetadataLoader task = new MetadataLoader(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// With no pending item, the outcome is also posted rather than handled inside
				// onPrepareDialog.
				handler.post(new InfoNoItemRunnable(this));
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onBackPressed() {
		InterstitialAds.onBackPressed(this);
		super.onBackPressed();
	}

	
	/**
	 * Called when the activity becomes visible, after onCreate has been called.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();

		InterstitialAds.onStart(this);

		UiHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

		// Get the current playback mode
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// BIND_AUTO_CREATE creates the service if needed. The START action and player type travel
		// on the bind intent.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindService = new Intent("com.torvavel.templeprayers.audio.action.START", null, this, AudioService.class);
			bindService.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
			bindService(bindService, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is null while the activity is stopped. It is created and registered once
		// per start and cleared in onStop, so repeated start/stop pairs never register twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
			// Adding CATEGORY_DEFAULT lets the filter also match broadcasts that carry that
			// category.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio58350_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio58350_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58350.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio58350_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Brings the seek bar and buttons up to date with whatever the service did while the
		// activity was stopped.
		updatePlaybackUi();
	}

	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Save any changes to the playlist
		if (playlistExpandable && !Audio58350_PlaylistManager.isSavingOrExpanding(this)) {
			// Saves only when no save or expansion is already running, so this save does not
			// overlap one in progress.
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// A bind still connecting is released too, and bindRequested is cleared as well, so the
		// next onStart binds again.
		if (serviceBound || bindRequested) {
			// Detach our existing connection.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		// Dropping the cached views makes setTrackTitle and updatePlaybackUi look them up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears refreshPending, so a spinner requested before the menu existed is dropped.
		hideRefreshProgress();

		InterstitialAds.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	

	/**
	 * Called when we've resumed.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Do we have a previous state?
		if (savedListState != null) {
			// Restore previous state
			getListView().onRestoreInstanceState(savedListState);
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			savedListState = null;
		}
		
		InterstitialAds.onResume(this);
	}
	

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		if (playlistExpandable) {
			InterstitialAds.onRestart();
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		savedListState = savedInstanceState.getParcelable(LIST_STATE);
	}
	
	
	/** 
	 * Remembers that the activity is being recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	
	/**
	 * Called when the activity is saving its instance state.
	 * 
	 * @param outState The bundle in which to store our state info
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Save the state of the list
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, savedListState);
		
		// See if we're showing the track info
		if (pendingTrackItem != null) {
			// Only a pending item is written. Its absence on restore means no lookup was running.
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview); 
			if (scrollView != null) {
				// The scroll offset is read from the dialog only while it is showing. Otherwise
				// nothing is written, and restore reads 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(START_PROGRESS_IF_ACTION_BAR, refreshPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefresh);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		// Save the status text
		outState.putString(STATUS_TEXT, statusText);
	}
	

	/**
	 * Called when the user has selected an option from the options menu.
	 * 
	 * @param item The menu item that was selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio58350.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Position is saved before expanding, so the rebuilt list comes back at the same rows.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so they are still passed to UiHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// A repeat choice counts as handled only when a playlist exists. Without one the mode
			// is left unchanged.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			// Scrolls to the row of the track the service holds from this playlist.
			if (isPlayingPlaylist() && audioService.hasTrack()) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
			
		default:
			break;
		}
		// Unhandled items go to UiHelper first, then to the superclass.
		return (handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
	}

	
	/**
	 * Called when the user has selected an item on the context menu.
	 * Performs the user's requested action.
	 * 
	 * @param item The item to query
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent = null;
		AudioItem audioItem = null;
		int index = item.getItemId();
		// Items with id -1 are passed straight to the superclass.
		if (index == AdapterView.INVALID_POSITION) {
			return super.onContextItemSelected(item);
		}
		// Ids hold row positions; adding listOffset gives the playlist index.
		index += listOffset;
		
		switch (item.getGroupId()) {
		case GROUP_RINGTONE:
			// Set the track as the ringtone
			if (ringtoneEnabled) {
				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case GROUP_NOTIFICATION_SOUND:
			// Set the track as the notification sound
			if (notificationEnabled) {
				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case GROUP_ALARM_SOUND:
			// Set the track as the alarm sound
			if (alarmEnabled) {
				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case GROUP_SHARE:
			// Tell other apps what we're listening to
			if (shareEnabled) {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						String label = buildTrackLabel(audioItem);
						if (label.length() == 0) {
							label = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, label);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case GROUP_TRACK_INFO:
			// Show the track info
			if (playlist != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null) {
					audioItem.getSourceType().isLiveStream();
					// Stored before showDialog, because onPrepareDialog reads it to start the
					// lookup.
					pendingTrackItem = audioItem;
					showDialog(DIALOG_RETRIEVING_INFO);
				}
			}
			break;
		case GROUP_DOWNLOAD:
			// Download the track and play it when done
			if (playlist != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
					// A bound cache service takes the request directly, and the break skips the
					// intent. Otherwise the download is sent as a service intent.
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, true);
						break;
					}
					Intent downloadIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
					downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
					startService(downloadIntent);
				}
			}
			break;
		case GROUP_DOWNLOAD_ONLY:
			// Download the track without playing it
			if (playlist != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, false);
						break;
					}
					Intent downloadIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
					downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
			}
			break;
		case GROUP_STOP_DOWNLOAD:
			// Cancelling needs a bound cache service; there is no intent fallback.
			if (playlist != null && audioCacheService != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		case GROUP_PLAY_NOW:
			// Play the selected track immediately
			playTrack(index);
			break;
		case GROUP_PLAY:
			playTrack(index);
			break;
		case GROUP_PAUSE:
			if (audioService != null && playlist != null) {
				// Pause and stop act only when the service holds this playlist and the chosen
				// track is playable.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			break;
		case GROUP_STOP:
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			break;
		case GROUP_RESET_POSITION:
			// Rewind the track to its start
			if (audioService != null && playlist != null) {
				boolean updated;
				// When the service holds this playlist, the player seeks to 0 and saved progress
				// is zeroed. Otherwise only saved progress is zeroed, which needs the cache
				// service.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getEntry(index), 0);
					}
					updated = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getEntry(index), 0);
					updated = true;
				} else {
					updated = false;
				}
				// Redraws so the rows show the cleared progress.
				if (updated) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case GROUP_DELETE:
			// Delete download, if any
			if (playlist != null) {
				audioItem = playlist.getItem(index);
				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.delete(audioItem.getUri());
						break;
					}
					Intent deleteIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
					startService(deleteIntent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		// Every known group counts as handled, even when its action did nothing.
		return true;
	}
	 
	
	/**
	 * Called when the user has selected a visible item in the list.
	 * Start playing the selected audio file.
	 * 
	 * @param list The list
	 * @param view The view that was selected
	 * @param position The position of the selected view
	 * @param id The ID of the selected item
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		int index = position + listOffset;
		// Negative indexes can only come from a negative listOffset and are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(list, view, position, id);
	}
	
		

	/**
	 * Returns true when the device reports a phone radio, or when no TelephonyManager is
	 * available. Call state is not examined.
	 */
	private boolean hasTelephony() {
        // Get the telephony manager
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        // Without a telephony manager, assume the device is a phone
        if (telephonyManager == null) {
        	return true;
        }

        // True unless the device has no phone radio
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	
	/**
	 * Builds share text from the track the service is playing, or from the playlist's selected
	 * track when the service is idle. When neither gives text, it falls back to a "listening to"
	 * line with the theme label.
	 */
	private Intent createShareIntent() 
	{
		AudioItem currentItem = null;
		String trackChoice = "";
		if (audioService != null && audioService.hasTrack()) {
			// Audio service current title
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackChoice += getString(R.string.listening_to, title);
			}
			
			// The URL bit
			currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.shouldShareUri()) {
					if (trackChoice.length() > 0) {
						// A space separates the title and the URI only when both are present.
						trackChoice += " ";
					}
					trackChoice += currentItem.getUri();
				}
			}
		} else {
			// Not playing yet; use selected track from playlist
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Audio item label
				trackChoice += buildTrackLabel(playlist.getCurrentItem());
			}
		}
		if (trackChoice.length() == 0) {
			trackChoice = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackChoice);

		return intent;
	}

	
	/**
	 * Shows the progress indicator on the refresh menu item.
	 */
	private void showRefreshProgress() {
		// refreshPending is saved in instance state, so a spinner requested before recreation
		// reappears with the new menu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			// The options menu hasn't been created yet. Make a note to start
			// the progress indicator as soon as we create the menu.
			refreshPending = true;
		}
	}
  

	/**
	 * Hides the progress indicator when we're done getting the playlist.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	
	/**
	 * Updates the visual state of the play/pause buttons.
	 * 
	 * @param isPlaying True if we are playing
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while audio plays and the service holds this playlist. If another
		// playlist is playing, play is shown here.
		boolean playing = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Figures out the "listening to" text for an audio item: its title,
	 * artist, album and year, and its URI when it is displayable.
	 */
	private String buildTrackLabel(final AudioItem audioItem) {
		String trackChoice = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title "T", artist "A", year "Y" and no album give "T (A, Y)"; with
				// none of the three it is just "T".
				if (hasArtist || hasAlbum || hasYear) {
					trackChoice += title + " (";
					if (hasArtist) {
						trackChoice += artist;
						if (hasAlbum) {
							trackChoice += ", " + album;
						}
						if (hasYear) {
							trackChoice += ", " + year;
						}
					} else if (hasAlbum) {
						trackChoice += album;
						if (hasYear) {
							trackChoice += ", " + year;
						}
					} else if (hasYear) {
						trackChoice += year;
					}
					trackChoice += ")";
				} else {
					trackChoice += title;
				}
				if (audioItem.shouldShareUri()) {
					if (trackChoice.length() > 0) {
						trackChoice += " ";
					}
					trackChoice += audioItem.getUri();
				}
			} else {
				// Without a title, the label is the URI alone, or empty.
				String uri = audioItem.getUri();
				if (uri == null || uri.length() == 0) {
					trackChoice += "";
				} else {
					trackChoice += audioItem.getUri();
				}
			}
		} else {
			trackChoice += "";
		}
		// Wrapped in listening_to unless empty, so callers fall back to the app title.
		return trackChoice.length() > 0 ? getString(R.string.listening_to, trackChoice) : trackChoice;
	}

	/**
	 * Asks SetRingtoneService to install the track as the given RingtoneManager type. This needs
	 * mounted external storage, a valid index and a non-stream item; each failure is reported with
	 * a toast.
	 */
	private void setAsRingtone(int index, int type) {
		// Do we have external storage?
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// Get the item from the playlist
			AudioItem audioItem = null;

			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					if (audioItem.getSourceType().isLiveStream()) {
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {	
						Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						// Perform set request
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Refreshes the track list and scrolls it to the saved position.
	 * 
	 * @param list The ListView to update
	 */
	void refreshTrackList(ListView list) {
		if (list != null) {
			// Set the adapter to show the playlist items
			if (getListAdapter() == null) {
				// The adapter is created once. Later calls swap the playlist into it, so the
				// ListView keeps the same adapter.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58350));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll to the previous location
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(LIST_INDEX, 0);
				int top = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Is this the first load?
			if (firstLoad && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean matchesPlaylist = playlist.isSamePlaylist(servicePlaylist);
				// Track 0 starts when the service has played nothing yet, or is stopped with a
				// playlist other than this one.
				if (audioService.isIdle() || (audioService.isStopped() && !matchesPlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}


    /**
     * Updates the visual state of the shuffle indicator.
     * 
     * @param playlistMode The current mode
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}


	/**
	 * Applies the mode to this playlist and to the service's playlist, saves it, and updates the
	 * indicator.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				// The service's playlist is not shuffled again when it has the same source as this
				// one. With no local playlist, it always is.
				if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		// Show the new indicator
		updateShuffleIndicator(newMode);
		
		// Save this setting
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// commit() writes to storage before returning.
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}

		// Let user know
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}


	/**
	 * The stored preference wins, with OFF as its default. The playlist and then the service are
	 * consulted only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		// Same file as setRepeatMode and setPlaylistMode; the key names must stay identical.
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else {
				result = (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF);
			}
		}
		return result;
	}


	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else {
				result = (audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL);
			}
		}
		return result;
	}
	
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	

	/**
	 * Updates the service and the local playlist, then saves the choice that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		// Show the new indicator
		updateRepeatIndicator(newMode);
		
		// Save this setting
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		// Let user know
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	

	/**
	 * Reuses one Toast, so quick taps replace the shown text instead of queueing several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}


	/**
	 * Returns whether the given URI has been downloaded to the audio cache.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}
	

	/**
	 * Selects the index locally. If the adapter has an item there and the service is connected, it
	 * hands the playlist to the service and asks it to play that index.
	 */
	void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex( index );
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio58350.this, audioService.getClass());
			intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updatePlaybackUi refresh the title from the service.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// Without a binding, the play intent itself is used to bind, and the UI is not
				// refreshed here.
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}


	/**
	 * Hands the new playlist to the audio service, keeping the service's
	 * current track selected when the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				if (!oldPlaylist.isSameObject(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int oldIndex = oldPlaylist.getCurrentIndex();
					// When the service's own index does not point at its current item, that item
					// is looked up in the new playlist, first as an item and then by URI. The
					// result is -1 if it is not found.
					if (oldIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							oldIndex = newPlaylist.indexOf(item);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}
					// An index that is not valid in the new playlist leaves its selection
					// unchanged.
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// The new playlist takes over the service's player state before it is handed over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	
	/**
	 * True when the service is connected and holds a playlist matching this one, whether or not it
	 * is playing.
	 */
	boolean isPlayingPlaylist() {
		boolean result = false;
		if (audioService != null) {
			result = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		}
		return result;
	}


	/**
	 * Shows the time steadily; startTimeBlink makes it blink while playback is paused.
	 */
	void showCurrentTime() {
		// Needs currentTimeView, which exists only after setCurrentTimeText has looked it up.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}


	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}


	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	
	void saveListPosition() {
		// Saves the first visible row and its pixel offset. Example: row 12 scrolled 30 px up
		// stores index 12 and top -30.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int listTop = (firstRow == null ? 0 : firstRow.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(LIST_INDEX, listIndex);
				ed.putInt(LIST_TOP, listTop);
				// Player state and current track are written only when a playlist exists.
				if (playlist != null) {
					ed.putString(PLAYER_STATE, playlist.getPlayerState().name() );
					ed.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	
	/**
	 * Save the playlist to the file system as a JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.torvavel.templeprayers.Audio58350.PlaylistManager.action.SAVE", null, this, Audio58350_PlaylistManager.class);
		intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", MUSIC_PLAYLIST_JSON);
		// The playlist goes to the manager through a static setter, not the intent, so it must be
		// set before the service starts.
		Audio58350_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	
	void updatePlaybackUi()
	{
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				// If we're not yet playing anything, disable the seek bar
				seekBar.setEnabled(false);
			} else {
				// Update the seekbar
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The service's duration and position are used directly as the bar's range. A
					// value of -1 from the service shows 0:00.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
					// Keep the progress updated while playing
					if (audioService.isPlaying()) {
						// progressUpdater is posted once for each call made while playing.
						seekBar.postDelayed(progressUpdater, TIME_DELAY);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every update.
				seekBar.setOnSeekBarChangeListener(new Audio58350_SeekBarListener(this));
				
				// Figure out whether to show play or pause
				updatePlayPauseButtons( audioService.isPlaying() );
			}
		}
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setTrackTitle(String text) {
		// Remember this string so it can be restored after recreation
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	

	final void expandPlaylist() {
		// The manager receives the track arrays as resource ids in the intent and the playlist
		// through its static setter.
		Intent intent = new Intent("com.torvavel.templeprayers.Audio58350.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58350_PlaylistManager.class);

		Playlist expandingPlaylist = new PlaylistExpander(this)
			.setPath("Audio58350/playlist_451025_492409_58350")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode( getPlaylistMode() )
			.setRepeatMode( getRepeatMode() )
			.setOwner(getClass().getName())
			.build();
		
		if (expandingPlaylist != null) {
			Audio58350_PlaylistManager.setPlaylist(expandingPlaylist);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58350_track_files);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58350_track_titles);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58350_track_descriptions);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58350_track_types);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", MUSIC_PLAYLIST_JSON);
			// The manager is asked to save the playlist file after expanding.
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			// When no playlist could be built, the current list is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Show the unexpanded playlist
			refreshTrackList( getListView() );
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted. Any other value throws
	 * IllegalArgumentException, including when called from the toasts in setAsRingtone.
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
}
