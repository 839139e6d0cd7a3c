/*
 * Shows one playlist as a list, drives playback through a bound AudioService, and offers per-track
 * actions: set as ringtone, notification or alarm sound, share, show track info, and manage cached
 * copies. The playlist is either built at once from resource arrays or, when expandable, loaded
 * and expanded by Audio58354_PlaylistManager, which reports back through broadcasts. onStart binds
 * the service and registers three receivers, and onStop undoes both, so the two must stay paired.
 * Shuffle and repeat modes are kept in a shared preference file and pushed to both this activity's
 * playlist and the service's playlist.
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

public class Audio58354 extends SherlockListActivity implements View.OnClickListener {
	private static boolean fileStorageChecked = true;
	/**
	 * Shared by every instance; onCreate asks it with the key "list" whether the action bar shows
	 * up-navigation.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
	/**
	 * Registered in onStart only while null and unregistered and cleared in onStop, so at most one
	 * registration is live per start.
	 */
	private Audio58354_PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private Audio58354_CacheSyncTask cacheSyncTask;
	/**
	 * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog; onSaveInstanceState
	 * reads its scroll view's offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is saved only while that dialog is showing and
	 * read back in onCreate, with 0 when absent.
	 */
	int trackInfoScrollY;
	/**
	 * This field and the next five hold the metadata shown by dialog 2. Each one that is null or
	 * empty hides its heading, divider line and text in onPrepareDialog; the title shows a
	 * fallback string instead. All six are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. A non-null value is saved as "GettingTrackInfo", and
	 * onCreate treats its presence as a load still in progress. Cleared in onDestroy and when an
	 * asset file cannot be opened.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * True when the resource arrays mark the playlist expandable. Then the playlist comes from the
	 * playlist manager, is saved in onStop, and onRestart notifies InterstitialAds.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True only when onCreate got no saved state; updateList uses it once to auto-play track 0 and
	 * then clears it.
	 */
	boolean firstStart;
	
	/**
	 * Display rotation read at the end of onCreate; stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset to false in each onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it with
	 * interruption.
	 */
	TrackInfoTask currentTask;
	
	// Instance state
	private Parcelable listState;
	
	// Playlist components
	Playlist playlist;
	/**
	 * -1 means not resolved yet; onCreate asks UiHelper only in that case, so a value
	 * already set is kept.
	 */
	int themeId = -1;
	PendingLoader trackLoader;
	/**
	 * Refresh action item, null before the options menu exists or when the refresh action was
	 * removed from it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made while refreshMenuItem was null; onCreateOptionsMenu honours
	 * it once the item exists. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	// UI elements
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes and subtracted again when selecting rows.
	 * Example: offset 2 and row 3 give playlist index 5.
	 */
	private int playlistOffset;
	/**
	 * Looked up again on every updatePlaybackUi call and dropped in onStop.
	 */
	SeekBar seekBar;
	/**
	 * This view and the total time view are found lazily on first use and then reused.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Cached title view. playTrack and onStop set it to null, and updatePlaybackUi only copies the
	 * service's now-playing text when this is null, so clearing it forces a title refresh.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" and put back on the title
	 * view in onCreate.
	 */
	String statusText;
	
	// Audio service components
	AudioService audioService;
	private Audio58354_AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	StreamMode streamMode = StreamMode.STREAM;
	
	// Audio cache components
	AudioCacheService audioCacheService;
	
	// Ringtone components
	private Audio58354_SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * A single reused Toast, so quick repeated mode toggles replace the shown text instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;
	
	/**
	 * bindRequested marks a bindService call whose connection may not have arrived yet. onStart
	 * binds only when both flags are false; onStop unbinds if either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * These four flags gate both the context menu entries and their handlers, so an entry disabled
	 * here is neither offered nor acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share
	 * provider.
	 */
	private boolean shareActionEnabled = true;
	
	boolean timeHidden = false;

	/**
	 * Bound to the thread that builds the activity; onPrepareDialog posts its error dialogs
	 * through it so they show after the current dialog is prepared.
	 */
	private final Handler handler = new Handler();
	
	// Connections to service
	
	private ServiceConnection audioServiceConnection = new Audio58354_AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection(this);
	
	// Timer to update playback progress
	
	ProgressTicker progressTicker = new ProgressTicker(new Audio58354_BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after updatePlaybackUi whenever the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdater(this);
	
	/**
	 * Builds the share text for an item. Example: title "T", primary "A", no secondary, tertiary
	 * "C" gives "T (A, C)", followed by " uri" when isUriShown is true. With an empty title the
	 * URI alone is used. Only non-empty text goes through the listening_to format; a null item
	 * gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		
		if (item != null) {		
			s = item.getTitle();
			if ((s != null) && (s.length() > 0)) {
				String part1 = item.getAlbum();
				String part2 = item.getArtist();
				String part3 = item.getYear();
				
				boolean p1 = ((part1 != null) && (part1.length() > 0));
				boolean p2 = ((part2 != null) && (part2.length() > 0));
				boolean p3 = ((part3 != null) && (part3.length() > 0));

				if (p1 || p2 || p3) {
					s += " (";
					
					// Parts are joined with ", " in album, artist, year order, skipping empty
					// ones. Example: no album, artist "B" and year "1999" give " (B, 1999)".
					if (p1) {
						s += part1;
						if (p2) {
							s += ", " + part2;
						}
						if (p3) {
							s += ", " + part3;
						}
					}
					else if (p2) {
						s += part2;
						if (p3) {
							s += ", " + part3;
						}
					}
					else if (p3) {
						s += part3;
					}
					
					s += ")";
				}
				
				// The separating space is added only when text already exists, although here the
				// title is always non-empty.
				if (item.shouldShareUri()) {
					if (s.length() > 0) s += " ";
					s += item.getUri();
				}
			}
			else {
				// With no title and no URI the result stays "", and the caller then falls back to
				// the app title.
				final String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					s = item.getUri();
				}
				else {
					s = "";
				}
			}
		}
		
		// An empty result is returned unformatted, so callers can test its length and use their
		// own fallback.
		return s.length() > 0 ? getString(R.string.listening_to, s) : s;
	}
	
	/**
	 * Checks run in this order: storage mounted, playlist present, item found, not a live stream,
	 * and no ringtone request on a device without telephony. Each failure shows a long toast.
	 * Otherwise SetRingtoneService receives the item, the playlist folder and the type, and
	 * reports through setRingtoneReceiver. type must be one of the three RingtoneManager
	 * constants, because getRingtoneTypeName throws for any other value.
	 */
	private void setRingtoneFromItem(int index, int type) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				
				// An index outside the playlist leaves item null, which shows the "could not get
				// item" toast rather than throwing.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates the adapter on the first call and later only swaps the playlist into it. It then
	 * restores the scroll position saved by saveListPosition in the activity's private
	 * preferences. A null listView does nothing.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58354);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Both values default to 0, so a first run starts at the top of the list.
				int pos = preferences.getInt("listIndex", 0);
				int offset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, offset);
			}
			
			// firstStart is cleared only once the service is connected, so a call made before
			// binding still allows the one-time auto-play later.
			if (firstStart && (playlist != null) && (audioService != null)) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Auto-plays track 0 when the service is idle, or stopped on a different playlist;
				// a stop on this same playlist is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !isPlaying)) {
					playTrack(0);
				}
				firstStart = false;
			}
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;			
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to both playlists, updates the icon, persists it under PLAYLIST_MODE and
	 * shows text when it is non-empty. The menu path passes null, so no toast appears there.
	 */
	private void setPlaylistMode(PlaylistMode mode, String text) {
		// Update the playlist manager's playlist, if any
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// Update the playlist held by the audio service; shuffle it
		// only if it does not share the playlist manager's items
		Playlist servicePlaylist = audioService != null
			? audioService.getPlaylist()
			: null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean shuffleService = false;
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						shuffleService = true;
					}
				}
				else {
					shuffleService = true;
				}
				
				if (shuffleService) servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		// getPlaylistMode reads this same file, so the next toggle and the next launch see the new
		// mode; commit writes synchronously.
		SharedPreferences preferences = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((text != null) && (text.length() > 0)) showToast(text);
	}
	
	/**
	 * Any value not matched by a case falls back to the "off" icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;			
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Unlike shuffle, the repeat mode is handed to the service itself rather than to the service's
	 * playlist. The value is persisted under REPEAT_MODE in the same file that getRepeatMode
	 * reads.
	 */
	private void setRepeatMode(RepeatMode mode, String text) {
		// Update the audio service, if any
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		// Update the playlist manager's playlist, if any
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences preferences = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((text != null) && (text.length() > 0)) showToast(text);
	}
	
	/**
	 * Only a null or empty text is ignored; the toast is created once and reused for every later
	 * call.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while the service is playing this
	 * activity's playlist, so playback of another playlist leaves the play button visible here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingPlaylist();
    	
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// Whether the given track has a cached file
	final boolean isCached(String uri) {
		return (audioCacheService != null)
			&& (uri != null)
			&& (uri.length() > 0)
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Moves the playlist to index, hands the playlist to the service with auto-resume off, and
	 * sends the play action with TRACK_INDEX. If the adapter has no item at index or no service is
	 * connected, nothing is sent, though the playlist index has already moved.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// Start playing preloaded item
	    AudioItem item = (AudioItem) getListAdapter().getItem(index);
		
	    if (item != null) {
	    	if (audioService != null) {
	    	    audioService.setPlaylist(playlist);
	    	    audioService.syncPlaylist();
	    	    audioService.setAutoResume(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass())
					.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", index);
				startService(intent);
				
				// Clearing the cached title view makes updatePlaybackUi fetch the new track's
				// title.
				trackTitleView = null;
				
				// When not yet bound, the play intent also binds the service and the UI waits for
				// the connection; when bound, the UI refreshes at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updatePlaybackUi();
				}
	    	}
	    }
	}
	
	// Hands the given playlist to the audio service, keeping the
	// service's current track if the service plays a list with the same id
	final void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				
				// If the playlists are not the same, see if
				// the service's list contains the current player track
				if (!servicePlaylist.isSameObject(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					// Matching ids may not mean matching lists
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is checked against its actual current item. If they
					// disagree, that item is searched in the new list, first as an item and then
					// by URI. Example: service index 3, current item found at 5 in the new list,
					// so the new list's index becomes 5.
					if ((index == -1)
						|| !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					
					// When no match is found the index stays -1, which is not valid, so the new
					// list keeps its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// Take over the service's playback state
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// Runs even when the service had no playlist, so a first sync just installs
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getRingtoneTypeName(int type) {
		String s = "";
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return s;
	}
	
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so the text still survives in the
	 * saved state.
	 */
	final void setTrackTitle(final String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist with the persisted modes, publishes it through the manager's static
	 * setter, and asks the manager service to EXPAND it from the resource arrays and save the
	 * result to Audio58354_playlist.json. The spinner stays up until hidden; the manager answers
	 * through the broadcasts playlistManagerReceiver listens for. If build returns null, a toast
	 * is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent service = new Intent("com.torvavel.templeprayers.Audio58354.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58354_PlaylistManager.class);
		
		Playlist newPlaylist = new PlaylistExpander(this)
			.setPath("Audio58354/playlist_451025_492409_58354")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (newPlaylist != null) {
			Audio58354_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			service.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58354_track_files);
			service.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58354_track_titles);
			service.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58354_track_descriptions);
			service.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58354_track_types);
			service.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58354_playlist.json");
			service.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(service);
	        
	        showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * The stored preference wins, defaulting to OFF when the key is missing. The stored text must
	 * be a RepeatMode constant name, which setRepeatMode ensures by writing mode.name(). The
	 * playlist, service and OFF fallbacks run only if no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences(
			"com.torvavel.templeprayers.AudioActivity",
			MODE_PRIVATE);
		
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(
				preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Same rules as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences preferences = getSharedPreferences(
			"com.torvavel.templeprayers.AudioActivity",
			MODE_PRIVATE);
		
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(
				preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	/**
	 * Saves the first visible row and the pixel top of its view. Example: row 12 scrolled 30 px up
	 * stores listIndex 12 and listTop -30, which updateList passes to setSelectionFromTop. When a
	 * playlist exists, its player state and current index are stored too. These go to the
	 * activity's own preferences, not the mode file.
	 */
	private void saveListPosition() {
		int pos = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
	        SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", pos);
	        	editor.putInt("listTop", top);
	        	if (playlist != null) {
	    			editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	        	editor.commit();
	        }
        }
	}
	
	/**
	 * The playlist is published through the static setter before the SAVE intent starts, so the
	 * manager service finds it when it handles the request.
	 */
	final void savePlaylist() {
    	Intent intent = new Intent("com.torvavel.templeprayers.Audio58354.PlaylistManager.action.SAVE", null, this, Audio58354_PlaylistManager.class);
		intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58354_playlist.json");
		Audio58354_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * False whenever the service or playlist is missing, or the service is playing a different
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null)
			&& (playlist != null)
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as telephony, so the ringtone option stays available.
	 */
	private boolean hasTelephony() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// NB Tablets return PHONE_TYPE_NONE
		return (tManager == null) || (tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Prefers the service's now-playing text, skipping the "no track" placeholder, and appends the
	 * item's URI when the item asks for it. Otherwise it uses the playlist's current item, and
	 * finally the app title. Example: service text "Song" with a shareable URI "u" gives the
	 * listening_to text for "Song", then " u".
	 */
	private Intent createShareIntent() {
		String msg = "";
		
		if ((audioService != null) && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();		
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShareUri()) {
				if (msg.length() > 0) msg += " ";
				msg += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			msg = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (msg.length() == 0)
			msg = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        
        return intent;
	}
	
	/**
	 * When the refresh item exists its view becomes a spinner; otherwise the request is remembered
	 * for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	startProgressWhenReady = false;            
    	}
    	else {
    		startProgressWhenReady = true;
    	}
	}
	
	/**
	 * Also drops any pending spinner request, so a menu created later will not show one.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
    	}
		
		startProgressWhenReady = false;
    }
	
	/**
	 * Enables the seek bar only while the service plays this playlist. With a track loaded it sets
	 * the maximum to the duration, shows the position and total time, and schedules
	 * progressRunnable when playing. A value of -1 from the service shows "0:00". A new
	 * SeekBarListener is attached on every call.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		if ((audioService != null) && isPlayingPlaylist()) {
    			seekBar.setEnabled(true);
    			
    			if (audioService.hasTrack()) {
    				seekBar.setMax(audioService.getDuration());
    				
    				// The title is copied only when the view reference was cleared, so text set
    				// elsewhere is not overwritten on every refresh.
    				if (trackTitleView == null) {
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				
    				int pos = audioService.getPosition();
    				if (pos != -1) {
    					seekBar.setProgress(pos);
    					setCurrentTimeText(TimeFormatter.format(pos));
    				}
    				else {
    					seekBar.setProgress(0);
    					setCurrentTimeText("0:00");
    				}
    				
    				int duration = audioService.getDuration();
    				if (duration != -1) {
    					setTotalTimeText(TimeFormatter.format(duration));
    				}
    				else {
    					setTotalTimeText("0:00");
    				}
    				
    				if (audioService.isPlaying()) {
    					seekBar.postDelayed(progressRunnable, 1000);
    				}
    			}
    			else {
    				seekBar.setProgress(0);
    			}

    			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else {
    			seekBar.setEnabled(false);
    		}
    	}
	}
	
	// Event handlers
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The ad hook runs before super, whose default finishes the activity.
		InterstitialAds.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
	    if (view != null) {
		    final int id = view.getId();
		    if (id == R.id.play) {
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
			    	audioService.syncPlaylist();			    	
			    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass())
			    		.putExtra(
			    			"com.torvavel.templeprayers.extra.TRACK_INDEX",
			    			(playlist != null) ? playlist.getCurrentIndex() : 0)
			    		.putExtra(
			    			"com.torvavel.templeprayers.extra.PLAYER_TYPE",
			    			0);
		    			
		    		startService(intent);
		    	}
		    }
		    else if (id == R.id.pause) {
		    	if (audioService != null) {
			    	startService(
			    		new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    	}
		    }
		    else if (id == R.id.stop) {
		    	if (audioService != null) {
			    	startService(
			    		new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    	}
		    }
		    else if (id == R.id.prev) {
		    	if (isPlayingPlaylist()) {
		    		startService(
		    			new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
		    	}
		    	else if (playlist != null) {
		    		playlist.previous();
		 
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    }
		    else if (id == R.id.next) {
		    	if (isPlayingPlaylist()) {
		    		startService(
		    			new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		    	}
		    	else if (playlist != null) {
		    		playlist.next(AdvanceReason.MANUAL);
		    		
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    }
		    else if (id == R.id.indicator_shuffle_box) {
		    	// Each click toggles between the two modes, persists the result and shows a toast.
		    	PlaylistMode playlistMode = getPlaylistMode();
		    	
		    	if (playlistMode == PlaylistMode.SEQUENTIAL) {
		    		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	}
		    	else {
		    		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
		    }
		    else if (id == R.id.indicator_repeat_box) {
		    	RepeatMode repeatMode = getRepeatMode();
		    	
		    	// Each click advances the mode in the cycle OFF, ONE_TRACK, ALL_TRACKS, then back
		    	// to OFF.
		    	switch (repeatMode) {
		    	case OFF:
		    		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    		break;
		    	case ONE_TRACK:
		    		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    		break;
		    	case ALL_TRACKS:
		    		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    		break;
		    	}
		    }
	    }
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = true;
	    int itemId = item.getItemId();
	    
	    if (itemId != AdapterView.INVALID_POSITION) {	      
	      int index = itemId + playlistOffset;
	      switch (item.getGroupId()) {
	      case 1:
	    	if (ringtoneEnabled) {
	    	    setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
	    	}
	        break;
	      case 2:
	    	if (notificationEnabled) {
	    	    setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
	    	}
	        break;
	      case 3:
	    	if (alarmEnabled) {
	    	    setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
	    	}
	        break;
	      case 4:
	    	if (shareEnabled) {
	    		Intent sendIntent = null;
	    		
	    		// An empty share text falls back to the app title, as in createShareIntent.
	    		if (playlist != null) {
	    		    AudioItem audioItem = playlist.getItem(index);
	    		    
	    		    if (audioItem != null) {
		    			String msg = buildNowPlayingText(audioItem);
		    			if (msg.length() == 0)
		    				msg = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		    			
		    	        sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		    	        sendIntent.setType("text/plain");
		    	        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
	    		    }
	    		    else {
	    		    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		    }
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    		
	    		if (sendIntent != null) {
	    			startActivity(sendIntent);
	    		}
	    	}
	        break;
	      case 6:
	    	if (playlist != null) {
	    		AudioItem audioItem = playlist.getItem(index);
	    		if (audioItem != null) {
	    			audioItem.getSourceType().isLiveStream();
	    			trackInfoItem = audioItem;
	    			// Dialog 3 is the progress dialog; onPrepareDialog starts loading metadata for
	    			// trackInfoItem when it shows.
	    			showDialog(3);
	    		}
	    	}
	    	break;
	      case 11:	    	
		    if (playlist != null) {
		    	final AudioItem audioItem = playlist.getItem(index);
		    	if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
		    		if (audioCacheService != null) {
		    			// The third argument is true here and false in case 12, matching the
		    			// AUTOPLAY extra each fallback intent sends.
		    			audioCacheService.download(audioItem.getUri(), false, true);
		    		}
		    		else {
		    			// With no cache service connected, the request goes to AudioCacheService
		    			// as a DOWNLOAD intent.
		    			Intent intent =
		    				new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
		    			intent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
		    			startService(intent);
		    		}
		    	}
	      	}
	      	break;
	      case 12:
		    if (playlist != null) {
		    	final AudioItem audioItem = playlist.getItem(index);
		    	if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
		    		if (audioCacheService != null) {
		    			audioCacheService.download(audioItem.getUri(), false, false);
		    		}
		    		else {
		    			Intent intent =
		    				new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
		    			intent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
		    			this.startService(intent);
		    		}
		    	}
	      	}
	      	break;
	      case 13:
		    if ((playlist != null) && (audioCacheService != null)) {
		    	final AudioItem audioItem = playlist.getItem(index);
		    	if (audioItem != null) {
		    		audioCacheService.cancelDownload(audioItem.getUri());
		    	}
	      	}
	      	break;
	      case 14:
	    	playTrack(index);    	
	    	break;
	      case 15:
		    playTrack(index);
		    break;
	      case 16:
			if ((audioService != null) && (playlist != null)) {
				 // Only the row that is the current track of the playlist the service is playing
				 // reacts; other rows are ignored. Auto-resume is turned off before the pause
				 // action is sent.
				 boolean isCurrentTrack =
					  playlist.isSamePlaylist(audioService.getPlaylist())
					  && playlist.isCurrentIndex(index);
				  
				  if (isCurrentTrack) {
				    audioService.syncPlaylist();
				    audioService.setAutoResume(false);			
					startService(
						new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				  }
			  }
				 
			  break;
	      case 17:
			if ((audioService != null) && (playlist != null)) {
				 boolean isCurrentTrack =
					  playlist.isSamePlaylist(audioService.getPlaylist())
					  && playlist.isCurrentIndex(index);
				  
				  if (isCurrentTrack) {
				    audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(
						new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				  }
			  }
			  break;

		  case 18:
			if ((audioService != null) && (playlist != null)) {
				boolean isCurrentTrack =
					playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(index);
				boolean updateList = false;	

				// For the current track the service seeks to 0 and the stored progress is reset.
				// Other rows only reset the stored progress, which needs a connected cache
				// service. The list is redrawn when progress changed.
				if (isCurrentTrack) {
				    audioService.syncPlaylist();
				    audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getEntry(index), 0);
					}
					updateList = true;
				}
				else {
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getEntry(index), 0);
						updateList = true;
					}
				}
				
				if (updateList) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		    break;
	      case 19:
	    	if (playlist != null) {
		    	final AudioItem audioItem = playlist.getItem(index);
		    	if (audioItem != null) {
		    		// Without a connected cache service, deletion is requested from
		    		// AudioCacheService with a DELETE intent.
		    		if (audioCacheService != null) {
		    			audioCacheService.delete(audioItem.getUri());
		    		}
		    		else {
		    			Intent intent =
		    				new Intent("com.torvavel.templeprayers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    			intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
		    			this.startService(intent);
		    		}
		    	}
	    	}
	    	break;
	      default:
	        handled = super.onContextItemSelected(item);
	        break;
	      }
	    }
	    else {
	      handled = super.onContextItemSelected(item);
	    }
	    
	    return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Music controls
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    // NO_ID keeps the inflated root's own layout id instead of giving it a new one.
		    stub.setInflatedId(View.NO_ID);
		    View inflated = stub.inflate();
		    if (inflated == null) {
		    	stub.setVisibility(View.GONE);
		    }
		    else {
		    	TextView tv = (TextView) inflated.findViewById(R.id.track_title);
		    	if (tv != null) {
		    		// parseColor throws IllegalArgumentException on a bad string; the title then
		    		// keeps its layout colour.
		    		try {
		    			tv.setTextColor(Color.parseColor("#bebebe"));
		    		}
		    		catch (IllegalArgumentException e) {
		    			// Do nothing
		    		}
		    	}
		    }
		}
		
        if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton iButton = (ImageButton) findViewById(R.id.prev);
		if (iButton != null) iButton.setOnClickListener(this);
		
		iButton = (ImageButton) findViewById(R.id.next);
		if (iButton != null) iButton.setOnClickListener(this);
		
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) indicator.setOnClickListener(this);
		
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) indicator.setOnClickListener(this);
		
		// Theme ActionBar
		if (themeId == -1) 
			themeId = UiHelper.getThemeId(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showHomeAsUp =
				homeAsUpChecker.shouldUseHomeAsUp(this, "list");
			UiHelper.configureActionBar(actionBar, false, showHomeAsUp);
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
	
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio58354_background_image);
		}
		
		boolean displayingTrackInfo = false;
		boolean loadingTrackInfo = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// A saved item means a track info load was in progress, so the playlist LOAD below
			// gets no age limit.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				loadingTrackInfo = true;
			}
			
			displayingTrackInfo = showingTrackInfo || loadingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		firstStart = (savedInstanceState == null);
		
		if (!Audio58354_PlaylistManager.isLoadingOrExpanding(this)) {
			final int resId = R.array.Audio58354_track_types;
			final int resId2 = R.array.Audio58354_track_files;
			playlistExpandable = Playlist.isExpandable(this, resId, resId2);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// One day, unless track info is being shown
				long maxAge = (showingTrackInfo 
					|| loadingTrackInfo 
					|| displayingTrackInfo)
					? 0L : DateUtils.DAY_IN_MILLIS;
					
				// The manager reads Audio58354_playlist.json and answers by broadcast; updateList
				// is not called here, so the list fills only when the receiver gets the playlist.
				Intent intent = new Intent(
					"com.torvavel.templeprayers.Audio58354.PlaylistManager.action.LOAD",
					null,
					this,
					Audio58354_PlaylistManager.class);
				intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58354_playlist.json");
				intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				this.startService(intent);
			}
			else {
				
				// Built synchronously from the four resource arrays with the persisted modes, so
				// the list can be filled immediately.
				playlist = new PlaylistExpander(this)
					.setPath("Audio58354/playlist_451025_492409_58354")
					.setResources(this, R.array.Audio58354_track_files, R.array.Audio58354_track_titles, R.array.Audio58354_track_descriptions, R.array.Audio58354_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				
				updateList(listView);
			}
		}
		else {
			// If state was not restored, check whether the playlist is expandable
			if (savedInstanceState == null) {
				final int resId = R.array.Audio58354_track_types;
				final int resId2 = R.array.Audio58354_track_files;
				playlistExpandable = Playlist.isExpandable(this, resId, resId2);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio58354_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		InterstitialAds.onCreate();
		ActivityHelper.register(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
		View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + playlistOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			
	    	if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	
	    	if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {        
        case 0:
        	dialog = AboutDialogHelper.createAboutDialog(this);
        	break;
        case 2:
        	trackInfoView = LayoutInflater.from(this)
        		.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
            	.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new OnClickFlagListener(this))
				.setOnCancelListener(new OnCancelFlagListener(this))
				.create();
            break;
        case 3:
        	ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackLoadCancelListener(this));
			dialog = progressDialog;
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			MenuItem shareItem = menu
				.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider =
					(ShareActionProvider) shareItem.getActionProvider();
				
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
	    
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
            
        	if (startProgressWhenReady) {
            	showProgressIndicator();
            }
        }
        else {
        	refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		InterstitialAds.onDestroy(this);
		
		super.onDestroy();
		
	    if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
	    
	    trackInfoItem = null;
	    
	    if (audioService != null) {
	    	audioService = null;
	    }
	    
	    if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView parent, View view, int position, long id) {
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
		}
	  
		super.onListItemClick(parent, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    
	    switch (item.getItemId()) {
	    case R.id.stop:
	    	if (audioService != null) {
	        	startService(
	        	    new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        }
	        handled = true;
	        break;
	    case R.id.refresh:
	    	// The position is saved first so updateList can restore it after the expanded playlist
	    	// arrives.
	    	saveListPosition();
	        expandPlaylist();
	        handled = true;
	        break;	      
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
        // Shuffle items leave handled false, so UiHelper and the superclass still see them.
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
        	// Without a playlist the repeat items stay unhandled and fall through to UiHelper.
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
			if (playlist != null) {
				// The track loaded in the service, when it plays this playlist, is scrolled into view.
				if (isPlayingPlaylist() && audioService.hasTrack()) {
					// Example: current index 7 with offset 0 selects row 7.
					getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
					handled = true;
					break;
				}
			}
			
			// Reached when there is no playlist, the service plays another list, or no track is
			// loaded.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
        }
	    
	    if (!handled) {
	    	handled = UiHelper.handleMenuItem(this, item)
	    		|| super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	@Override
	protected void onPause() {
		InterstitialAds.onPause(this);
		  
		super.onPause();
		
		saveListPosition();
		
		retainingConfig = false;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        case 2:
        	if (showingTrackInfo && (trackInfoView != null)) {
        		TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null) {
	    			if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
	    				textView.setText(getString(R.string.track_has_no_title));
	    			}
	    			else {
	    				textView.setText(trackInfoTitle);
	    			}
	    		}
	    		
	    		View heading = trackInfoView.findViewById(R.id.artist_heading);
	    		View line = trackInfoView.findViewById(R.id.artist_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    		
	    		if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (textView != null) {
	    				textView.setVisibility(View.GONE);
	    			}
	    		}
	    		else {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (textView != null) {
	    				textView.setText(trackInfoArtist);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		}
	    		
	    		heading = trackInfoView.findViewById(R.id.album_heading);
	    		line = trackInfoView.findViewById(R.id.album_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	    		
	    		if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (textView != null) {
	    				textView.setVisibility(View.GONE);
	    			}
	    		}
	    		else {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (textView != null) {
	    				textView.setText(trackInfoAlbum);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		}
	    		
	    		heading = trackInfoView.findViewById(R.id.year_heading);
	    		line = trackInfoView.findViewById(R.id.year_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	    		
	    		if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (textView != null) {
	    				textView.setVisibility(View.GONE);
	    			}
	    		}
	    		else {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (textView != null) {
	    				textView.setText(trackInfoYear);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		}

	    		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		line = trackInfoView.findViewById(R.id.shoutcast_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    		
	    		if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (textView != null) {
	    				textView.setVisibility(View.GONE);
	    			}
	    		}
	    		else {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (textView != null) {
	    				textView.setText(trackInfoShoutcast);
	    				textView.setVisibility(View.VISIBLE);
	    			}
	    		}

	    		heading = trackInfoView.findViewById(R.id.description_heading);
	    		line = trackInfoView.findViewById(R.id.description_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	    		
	    		if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.GONE);
	    			}
	    			if (textView != null) {
	    				textView.setVisibility(View.GONE);
	    			}
	    		}
	    		else {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
	    			if (textView != null) {
	    				textView.setText(trackInfoDescription);
	    				textView.setVisibility(View.VISIBLE);
	    				final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	    				if (scrollView != null) {
	    					// Posted to the scroll view's queue so it runs after the newly set
	    					// text has been laid out.
	    					scrollView.post(new Audio58354_ScrollRestoreRunnable(this, scrollView));
	    				}
	    			}
	    		}
	    	}
        	break;
        case 3:
        	final AudioItem item = trackInfoItem;
        	if (item != null) {
	        	if (item.getSourceType().isLiveStream()) {
	        		trackInfoItem = item;
	        		MetadataDialogListener callback = new MetadataDialogListener(this, item);
	        		ItemLoadTask task = new ItemLoadTask(callback);
	        		currentTask = task;
			    	task.execute(item.getUri());
	        	}
	        	else {
	        		trackInfoItem = item;
	        		TrackInfoCallbackHelper callback =
	        			new TrackInfoCallbackHelper(this, item);
	        		if (item.isAsset()) {
	        			ReadMetadataTask task = new ReadMetadataTask(callback);
	            		currentTask = task;
	            		
	        			try {
	            			final AssetFileDescriptor afd;
	            			String from = item.getUri();
	            			String folder = playlist != null ? playlist.getFolder() : null;
	            			
	            			// Asset paths are relative to the playlist folder. Example: folder
	            			// "audio" and URI "a.mp3" give "audio/a.mp3". A restored page whose
	            			// playlist has not arrived yet uses the URI alone.
	            			if ((folder != null) && !"".equals(folder)) {
	            				from = folder + "/" + from;
	            			}
	            			
	            			afd = getAssets().openFd(from);
							task.execute(new AssetFileDescriptor[] { afd });
	            		}
	        			catch (IOException e) {
	            			e.printStackTrace();
	            			
	            			currentTask = null;
	            			trackInfoItem = null;
	            			
	        	    		if (handler != null) {
	        	    			handler.post(new ShowLoadErrorTask(this, item));
	        	    		}
	            		}
	        		}
	        		else {
	        			MetadataLoader task = new MetadataLoader(callback);
	            		currentTask = task;
						task.execute(item.getUri());
	        		}
	        	}
        	}
        	else if (handler != null) {
    			// With no item to load, a notice is posted instead of starting a task.
    			handler.post(new ShowNoItemTask(this));
    		}
        	break;
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null) {
            	MenuItem subItem = subMenu.findItem(
            		(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        			? R.id.shuffle_mode_off
            		: R.id.shuffle_mode_on);
            	if (subItem != null) subItem.setChecked(true);
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int subItemId = R.id.repeat_mode_off;
                
                switch (repeatMode) {
                case OFF:
                	subItemId = R.id.repeat_mode_off;
                	break;
                case ONE_TRACK:
                	subItemId = R.id.repeat_mode_single;
                	break;
                case ALL_TRACKS:
                	subItemId = R.id.repeat_mode_all;
                	break;
                default:
                	subItemId = R.id.repeat_mode_off;
                	break;
                }
                
            	MenuItem subItem = subMenu.findItem(subItemId);
            	if (subItem != null) subItem.setChecked(true);
            }
        }
        
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// The ad hook on restart runs only for an expandable playlist.
		if (playlistExpandable) {
			InterstitialAds.onRestart();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The state is held until onResume applies it to the list view.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and cleared, so later resumes keep the user's current scroll.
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAds.onStart(this);
		
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		
		streamMode = PodcastPreferences.getPlaybackMode(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// Binding with the START action and player type 0 matches the extras that play clicks
			// send.
			Intent intent = new Intent("com.torvavel.templeprayers.audio.action.START", null, this, AudioService.class);		
			intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Listen for playback broadcasts
		if (audioServiceReceiver  == null) {
			IntentFilter intentFilter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver =  new Audio58354_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio58354_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		// Register playlist manager receiver
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.torvavel.templeprayers.Audio58354.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio58354_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		updatePlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio58354_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
	    	cacheSyncTask.cancel(true);
	    	cacheSyncTask = null;
	    }

		// Unbind service but do not stop it
		if (serviceBound || bindRequested) {		
			// A bind still pending its connection is undone too, because bindRequested alone is
			// enough to unbind.
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		// Unregister receiver for playback broadcasts
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		// Unregister receiver for ringtone broadcasts
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		// Unregister playlist loader receiver
		if (playlistManagerReceiver  != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
 
		trackTitleView = null;
		
		seekBar = null;
		
		// Also clears any pending spinner request.
		hideProgressIndicator();
		
		InterstitialAds.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
