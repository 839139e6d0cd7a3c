/*
 * Shows one fixed audio playlist as a scrolling list with playback controls, and drives a separate
 * AudioService by sending it start intents while also binding to it to read its state. The
 * playlist is either built at once from string-array resources or, when it can be expanded, loaded
 * and later expanded by Audio58355_PlaylistManager. The manager's broadcasts, like those of the
 * audio and ringtone services, reach receivers that are registered in onStart and removed in
 * onStop. Shuffle and repeat modes are kept in one shared preferences file, so the control icons,
 * the menus and both the local and the service playlists read the same values. Many fields are
 * package-visible, and the service connections, receivers, runnables and loader callbacks are
 * built with a reference to this activity. List scroll position, dialog contents and refresh
 * spinner state are saved across pauses and recreation.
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
 * Also serves as the click listener for play, pause, stop, previous, next and the shuffle and
 * repeat boxes; onClick tells them apart by view id.
 */
public class Audio58355 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * -1 means not yet resolved. onCreate fills it from UiHelper once, and the value is then
	 * reused for action bar theming and for the app-title fallback in share text.
	 */
	int themeId = -1;

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate to rebuild the
	 * track-info dialog, the status line and the refresh flags.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	/**
	 * Stores refreshSpinning, so a spinner requested before the options menu existed survives
	 * recreation.
	 */
	private static final String START_REFRESH_WHEN_READY = "StartProgressWhenActionReady";
	private static final String STATUS_TEXT = "StatusText";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Preference keys for the player state name and the current playlist index that saveListState
	 * writes alongside the scroll position.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * Dialog ids passed to showDialog. DIALOG_METADATA shows a progress dialog while track details
	 * load, DIALOG_TRACK_INFO shows the loaded fields.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_METADATA = 3;

	private static boolean firstLaunch = true;

	/**
	 * Static, so one checker serves every instance of this activity.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	SeekBar seekBar = null;
	AudioService audioService = null;
	private Audio58355_AudioServiceReceiver audioReceiver = null;
	private Audio58355_SetRingtoneReceiver ringtoneReceiver = null;
	private Audio58355_PlaylistManagerReceiver playlistReceiver = null;
	TextView currentTimeView = null;
	private TextView totalTimeView = null;
	private TextView trackTitleView = null;
	private ImageView backgroundImage = null;
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	String statusText = null;

	AudioCacheService cacheService = null;
	/**
	 * serviceBound and bindRequested together guard bindService: onStart binds only when both are
	 * false, and onStop unbinds when either is true, then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheServiceBound = false;

	Playlist playlist = null;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	boolean timeHidden = false;

	/**
	 * Used to post failure and no-item callbacks from onPrepareDialog, so they run after that
	 * method has returned.
	 */
	private final Handler mainHandler = new Handler();

	private int displayRotation = -1;

	/**
	 * Reloaded from PodcastPreferences in each onStart.
	 */
	StreamMode podcastMode = StreamMode.STREAM;

	/**
	 * List view state handed over by onRestoreInstanceState; the next onResume applies it once and
	 * then clears it.
	 */
	private Parcelable listState = null;
	private boolean retainingConfig = false;
	/**
	 * Track-info dialog state. onPrepareDialog fills the dialog from these strings, and
	 * onSaveInstanceState stores all of them.
	 */
	boolean showingTrackInfo = false;
	String infoTitle = null;
	String infoAlbum = null;
	String infoArtist = null;
	String infoYear = null;
	String infoShoutcast = null;
	String infoDescription = null;
	int infoScrollY = 0;
	private View infoView = null;
	/**
	 * Item whose details are being loaded for DIALOG_METADATA. It is saved in the bundle, so a
	 * recreated activity can tell that a load was under way.
	 */
	AudioItem trackInfoItem = null;
	private Audio58355_CacheSyncTask cacheSyncTask = null;
	TrackInfoTask loadTask = null;
	BackgroundTask backgroundTask = null;

	private MenuItem refreshMenuItem = null;
	/**
	 * Added to every list position before it indexes the playlist, and subtracted again when
	 * scrolling to a playlist index.
	 */
	private int listOffset = 0;
	/**
	 * True only for a fresh creation; refreshList clears it after its one auto-play check.
	 */
	boolean firstStart = false;

	/**
	 * needRefreshAction decides whether the refresh menu item is kept; refreshSpinning records a
	 * spinner request made while that item did not exist yet.
	 */
	private boolean playlistExpandable = false;
	private boolean needRefreshAction = false;
	private boolean refreshSpinning = false;

	private ServiceConnection audioConnection = new Audio58355_AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio58355_CacheServiceConnection(this);

	/**
	 * Posted one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new Audio58355_ProgressUpdater(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the "listening to" text, e.g. title "Om", artist "A", no album, year "1999" gives "Om
	 * (A, 1999)". With showsUri, a space and the URI are added. An item without a title uses only
	 * its URI, and a null item gives "".
	 */
	private String describeItem(AudioItem item)
	{
		String itemDescription = "";

		if (item != null)
		{
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				itemDescription += trackTitle;

				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();

				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;

				// Each present part after the title goes inside one pair of parentheses,
				// comma-separated in artist, album, year order, e.g. title "Om" with only album
				// "B" gives "Om (B)", and with album "B" and year "2001" gives "Om (B, 2001)".
				if (hasArtist || hasAlbum || hasYear)
				{
					itemDescription += " (";
					if (hasArtist)
					{
						itemDescription += trackArtist;
						if (hasAlbum)
						{
							itemDescription += ", " + trackAlbum;
							if (hasYear)
							{
								itemDescription += ", " + trackYear;
							}
						}
						else
							if (hasYear)
							{
								itemDescription += ", " + trackYear;
							}
					}
					else
						if (hasAlbum)
						{
							itemDescription += trackAlbum;
							if (hasYear)
							{
								itemDescription += ", " + trackYear;
							}
						}
						else
							if (hasYear)
							{
								itemDescription += trackYear;
							}
					itemDescription += ")";
				}

				// The URI is appended only on this titled branch, after a space, e.g. "Om (B)"
				// followed by the URI.
				if (item.shouldShareUri())
				{
					if (itemDescription.length() > 0)
						itemDescription += " ";
					itemDescription += item.getUri();
				}
			}
			else
			{
				// An item without a title is described by its bare URI alone, whatever
				// shouldShareUri returns; with no URI either, the result stays empty.
				String trackData = item.getUri();
				if (trackData != null && trackData.length() > 0)
					itemDescription += item.getUri();
			}
		}
		// Only a non-empty description is wrapped in the listening_to string; an empty result is
		// returned as it is, so callers can test its length and choose their own fallback.
		return itemDescription.length() > 0 ? getString(R.string.listening_to, itemDescription) : itemDescription;
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other type throws
	 * IllegalArgumentException, so callers pass only the alarm, notification and ringtone types.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String ringtoneName = "";
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:
				ringtoneName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}

	/**
	 * Checks in this order: external storage mounted, a playlist present, a valid position, not a
	 * live stream, and telephony for the ringtone type; the first failure shows a long toast.
	 * Otherwise SetRingtoneService gets the item, the playlist folder and the type, and its
	 * RINGTONE_SET or ERROR broadcast reaches the receiver registered in onStart.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				// An out-of-range position becomes null here and ends in the could-not-get-item
				// toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null)
				{
					if (item.getSourceType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into it. It
	 * then scrolls to the row and pixel offset saved by saveListState, or to row 0 at offset 0 if
	 * nothing was saved.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58355));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On a fresh creation, once both the playlist and the service exist, track 0 is
			// started when the service is idle; firstStart is cleared as soon as this check has
			// run, so later calls skip it.
			if (firstStart && playlist != null && audioService != null)
			{
				boolean playingSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isIdle() && !playingSameList))
				{
					playTrack(0);
				}
				firstStart = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIcon(PlaylistMode mode)
	{
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the icon,
	 * stores the mode name under PLAYLIST_MODE and shows the toast only when text is given.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlaylistMode(newMode);
			// The service's list is reshuffled only when there is no local playlist or
			// hasSameOrder reports that its order differs from the freshly shuffled local list.
			if (newMode == PlaylistMode.SHUFFLE && (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true))
			{
				audioPlaylist.shuffle();
			}
		}
		updateShuffleIcon(newMode);

		// Same preferences file and key that getPlaylistMode reads, so the next read returns this
		// mode.
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Unknown modes fall back to the off icon.
	 */
	void updateRepeatIcon(RepeatMode mode)
	{
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null)
		{
			switch (mode)
			{
				case OFF:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
		}
	}

	/**
	 * Repeat mode is set on the service itself and on the local playlist, then stored under
	 * REPEAT_MODE, where getRepeatMode reads it.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		updateRepeatIcon(newMode);

		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * One reused Toast, so quickly repeated toggles replace the shown text instead of queueing a
	 * toast each.
	 */
	private Toast toast = null;
	
	private void showToast(String toastText)
	{
		if (toastText != null && toastText.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the service is playing and is playing this activity's
	 * playlist; otherwise the play button shows. Both buttons are looked up on first use and
	 * cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	ProgressTicker progressTicker = new ProgressTicker(new Audio58355_BlinkRunnable(this));

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for that URI.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes position current in the local playlist, gives the playlist to the service and starts
	 * it with the play action and TRACK_INDEX. The list adapter must already be set, since the
	 * item is read from it.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Auto resume is switched off before this explicit play request.
			audioService.setAutoResume(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", position);
			startService(startIntent);

			// Clearing the cached view makes updateSeekBar look it up again and reset the title
			// from the service's now-playing text.
			trackTitleView = null;
			// Without an established binding it binds again and marks the request; otherwise the
			// seek bar is refreshed at once.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	// Carries the service's current track and state over to a newly loaded playlist.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing unless both the service and the new playlist exist. With no service
		// playlist, the new one is simply installed in the service.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				// When the service still holds this activity's current playlist object, the index
				// is not recomputed. Otherwise the service must be playing the same list, or the
				// method returns and the service keeps its own playlist.
				if (!servicePlaylist.isSameObject(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// The service's index is trusted only when the item at it matches the
					// service's current item. Otherwise the current item is looked up in the new
					// list, first as an item and then by its URI, giving -1 when neither search
					// finds it.
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1)
								currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							currentTrack = -1;
					}
					// A -1 or out-of-range index leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrack))
						newPlaylist.setCurrentIndex(currentTrack);
				}
				// The player state is copied for every case that gets this far.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Looks the view up on first use and caches it; if the layout has no such view the text is
	 * dropped.
	 */
	void setCurrentTime(String timeText)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	private void setTotalTime(String timeText)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeText);
	}

	/**
	 * The text is stored in statusText even when the view is missing, so onSaveInstanceState can
	 * keep it and onCreate can show it again.
	 */
	final void setTrackTitle(String titleText)
	{
		statusText = titleText;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(titleText);
	}

	/**
	 * Builds a playlist from the path and the stored modes and owner, without the track arrays. It
	 * publishes it through the manager's static setter, then passes the array resource ids in an
	 * EXPAND intent, asking the manager to save the list as JSON afterwards.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58355_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setPath("Audio58355/playlist_451025_492409_58355").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null)
		{
			Audio58355_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58355_track_files);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58355_track_titles);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58355_track_descriptions);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58355_track_types);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58355_playlist.json");
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			// The spinner stays until hideRefreshSpinner is called, for example from onStop.
			showRefreshSpinner();
		}
		else
		{
			// When building fails, a toast is shown and the list is redrawn with the current
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The stored name wins, defaulting to OFF when the key is absent; the playlist, service and
	 * OFF fallbacks apply only when no preferences object comes back. A stored name that is not a
	 * RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else
				if (audioService != null)
					mode = audioService.getRepeatMode();
				else
					mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same rules as getRepeatMode, with SEQUENTIAL as the default and the last fallback.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else
				if (audioService != null)
					mode = audioService.getPlaylistMode();
				else
					mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Records the first visible row and its top pixel offset, 0 when no row is laid out. E.g. row
	 * 12 scrolled 40 px up gives listIndex 12 and listTop -40, which refreshList restores through
	 * setSelectionFromTop. The player state and current index are stored too when a playlist
	 * exists.
	 */
	private void saveListState()
	{
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and the service's playlist is the same list as this one.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Before onCreateOptionsMenu has set refreshMenuItem, this only records the request in
	 * refreshSpinning; onCreateOptionsMenu then calls it again.
	 */
	private void showRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else
			refreshSpinning = true;
	}

	/**
	 * Clears both the action view and any pending spinner request.
	 */
	final void hideRefreshSpinner()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshSpinning = false;
	}

	/**
	 * Each item's id is the visible list position added in onCreateContextMenu, and its group id
	 * picks the action; adding listOffset turns the position into a playlist index. Unknown groups
	 * and INVALID_POSITION go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION)
		{
			position += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				// Groups 1 to 3 set a ringtone, notification sound or alarm sound, each still
				// gated by its enable flag.
				case 1:
				{
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2:
				{
					if (notificationEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3:
				{
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Shares the item's description, or the app title when the description comes back
				// empty.
				case 4:
				{
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem shareItem = playlist.getItem(position);
							if (shareItem != null)
							{
								String itemDescription = describeItem(shareItem);
								if (itemDescription.length() == 0)
									itemDescription = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, itemDescription);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				}
				// Stores the item and opens the progress dialog; onPrepareDialog starts the
				// matching metadata load.
				case 6:
				{
					if (playlist != null)
					{
						AudioItem infoItem = playlist.getItem(position);
						if (infoItem != null)
						{
							infoItem.getSourceType().isLiveStream();
							trackInfoItem = infoItem;
							showDialog(DIALOG_METADATA);
						}
					}
					break;
				}
				// Groups 11 and 12 download a cacheable, non-live item, calling the bound cache
				// service directly, or else starting it with a DOWNLOAD intent that carries
				// AUTOPLAY true for 11 and false for 12.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getSourceType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.download(cacheItem.getUri(), false, true);
							}
							else
							{
								Intent downloadIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", cacheItem.getUri());
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				case 12:
				{
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getSourceType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.download(cacheItem.getUri(), false, false);
							}
							else
							{
								Intent downloadIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", cacheItem.getUri());
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				// Cancelling needs a bound cache service; without one nothing happens.
				case 13:
				{
					if (playlist != null && cacheService != null)
					{
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null)
						{
							cacheService.cancelDownload(cacheItem.getUri());
						}
					}
					break;
				}
				// Groups 14 and 15 both just play the track.
				case 14:
				{
					playTrack(position);
					break;
				}
				case 15:
				{
					playTrack(position);
					break;
				}
				// Pause here and stop in group 17 act only when the service plays this list and
				// the chosen row is its current track.
				case 16:
				{
					if (audioService != null && playlist != null)
					{
						boolean currentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
						if (currentlyPlaying && playlist.isCurrentIndex(position))
						{
							handled = true;
							audioService.syncPlaylist();
							audioService.setAutoResume(false);

							Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(startIntent);
						}
					}
					break;
				}
				case 17:
				{
					if (audioService != null && playlist != null)
					{
						boolean currentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
						if (currentlyPlaying && playlist.isCurrentIndex(position))
						{
							handled = true;
							audioService.syncPlaylist();
							audioService.setAutoResume(false);

							Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(startIntent);
						}
					}
					break;
				}
				// Restarts a track from zero. The current track is also seeked to 0 in the
				// service, while any other row only has its stored progress reset, which needs the
				// cache service. The rows are redrawn only when something changed.
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						boolean changed;
						boolean currentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
						if (currentlyPlaying && playlist.isCurrentIndex(position))
						{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null)
								cacheService.setProgress(playlist.getEntry(position), 0);
							changed = true;
						}
						else
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getEntry(position), 0);
								changed = true;
							}
							else
								changed = false;
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Deletes the cached file through the bound service, or else through a DELETE
				// intent.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null)
						{
							if (cacheService != null)
							{
								cacheService.delete(cacheItem.getUri());
							}
							else
							{
								Intent removeIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								removeIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", cacheItem.getUri());
								startService(removeIntent);
							}
						}
					}
					break;
				}
				default:
				{
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed()
	{
		// InterstitialAds gets the back press before the normal back handling.
		InterstitialAds.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();
			if (viewId == R.id.play)
			{
				// After giving the service this playlist, play sends the current index, or 0
				// without a playlist, with PLAYER_TYPE 0.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			}
			else
				if (viewId == R.id.pause)
				{
					if (audioService != null)
					{
						Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(startIntent);
					}
				}
				else
					if (viewId == R.id.stop)
					{
						if (audioService != null)
						{
							Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(startIntent);
						}
					}
					else
						if (viewId == R.id.prev)
						{
							// When the service isn't playing this list, previous and next only
							// move the local index and redraw the rows, without starting playback.
							if (isPlayingPlaylist())
							{
								Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
								startService(startIntent);
							}
							else
								if (playlist != null)
								{
									playlist.previous();
									BaseAdapter adapter = (BaseAdapter) getListAdapter();
									if (adapter != null)
										adapter.notifyDataSetChanged();
								}
								else
									Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						else
							if (viewId == R.id.next)
							{
								if (isPlayingPlaylist())
								{
									Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
									startService(startIntent);
								}
								else
									if (playlist != null)
									{
										playlist.next(AdvanceReason.MANUAL);
										BaseAdapter adapter = (BaseAdapter) getListAdapter();
										if (adapter != null)
											adapter.notifyDataSetChanged();
									}
									else
										Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
							else
								if (viewId == R.id.indicator_shuffle_box)
								{
									// Toggles between SEQUENTIAL and SHUFFLE; any mode other than
									// SEQUENTIAL becomes SEQUENTIAL.
									PlaylistMode oldMode = getPlaylistMode();
									PlaylistMode newMode = oldMode == PlaylistMode.SEQUENTIAL ? PlaylistMode.SHUFFLE : PlaylistMode.SEQUENTIAL;
									int stringResId = newMode == PlaylistMode.SHUFFLE ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off;
									setPlaylistMode(newMode, getString(stringResId));
								}
								else
									if (viewId == R.id.indicator_repeat_box)
									{
										// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, e.g.
										// two taps from OFF give ALL_TRACKS.
										RepeatMode oldMode = getRepeatMode();
										switch (oldMode)
										{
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

	/**
	 * Builds the views, wires the controls, restores dialog and spinner state, then either asks
	 * the playlist manager to load a saved expandable playlist or builds the playlist from
	 * resources at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must precede every findViewById below.
		setContentView(R.layout.audio_list);
		
		// The control bar is inflated from a stub; if inflation gives no view, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the id from the music_controls layout.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// A parse failure just keeps the layout's text color.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		
		// Hook up the playback controls.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		// Initialize action bar color.
		if (themeId == -1)
			themeId = UiHelper.getThemeId(this);

		// Whether home-as-up shows comes from the shared checker for the "list" screen.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean showHomeAsUp = homeAsUpChecker.shouldUseHomeAsUp(this, "list");
			UiHelper.configureActionBar(actionBar, false, showHomeAsUp);
			UiHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows then reach onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio58355_background_image);
		}

		boolean alreadyShowing = false;
		// Restores the track-info dialog fields, the status text and the refresh flags; a saved
		// trackInfoItem also counts as a dialog in progress.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			alreadyShowing = trackInfoItem != null || showingTrackInfo;
			infoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			infoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			infoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			infoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			infoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			infoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			infoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);

			refreshSpinning = savedInstanceState.getBoolean(START_REFRESH_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Only a fresh creation may auto-play in refreshList.
		firstStart = savedInstanceState == null;
		// When the manager is idle, an expandable playlist is loaded asynchronously and arrives
		// through the playlist receiver, while a fixed one is built here and shown at once.
		if (!Audio58355_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio58355_track_types, R.array.Audio58355_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Maximum age of the saved playlist that may still be loaded.
				long maxAge = 0;
				// Zero instead of one day when a track-info dialog is showing or being restored.
				if (!showingTrackInfo && !alreadyShowing)
					maxAge = DateUtils.DAY_IN_MILLIS;
				Intent loadIntent = new Intent("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.LOAD", null, this, Audio58355_PlaylistManager.class);
				loadIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58355_playlist.json");
				loadIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);
			}
			else
			{
				playlist = new PlaylistExpander(this).setPath("Audio58355/playlist_451025_492409_58355").setResources(this, R.array.Audio58355_track_files, R.array.Audio58355_track_titles, R.array.Audio58355_track_descriptions, R.array.Audio58355_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				
				refreshList(listView);
			}
		}
		else
		{
			// While the manager is busy, the flags are recomputed only on a fresh start, since a
			// restart already took them from the bundle; a running expansion shows the spinner.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio58355_track_types, R.array.Audio58355_track_files);
			if (Audio58355_PlaylistManager.isExpanding(this))
				showRefreshSpinner();
		}

		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAds.onCreate();

		ActivityHelper.register(this);

		// Rotation at creation is kept in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Only valid playlist positions get a menu. Items carry the visible position, which
	 * onContextItemSelected offsets again; the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int targetPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(targetPosition))
		{
			AudioItem item = playlist.getItem(targetPosition);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only ids 0, 2 and 3 are built here; any other id goes to the superclass.
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_ABOUT_ID:
			{
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// infoView is kept so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's fields.
				infoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(infoView).setPositiveButton(android.R.string.ok, new OkListener(this)).setOnCancelListener(new CancelListener(this)).create();
				break;
			}
			case DIALOG_METADATA:
			{
				// Shows an indeterminate spinner; the load itself starts in onPrepareDialog, which
				// runs on each showDialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogCancelListener(this));
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				// The share provider gets an intent built now, so its text reflects the track at
				// menu creation.
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is kept only while the refresh action is wanted; a spinner request
		// recorded before the menu existed is replayed here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				showRefreshSpinner();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any metadata load and drops references to the item, the service and the
		// background image.
		InterstitialAds.onDestroy(this);

		super.onDestroy();

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track string, plus the URI when the
	 * item allows it; else the description of the playlist's current item; else the app title.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, trackTitle);

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		}
		else
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				shareText = describeItem(item);
			}
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// Taps that give a negative playlist index after listOffset is added are ignored.
		int targetPosition = listOffset + position;
		if (targetPosition >= 0)
			playTrack(targetPosition);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items left unhandled here go on to UiHelper.handleMenuItem and then the superclass; the
		// shuffle items also leave handled false.
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
				handled = true;
				break;
			}
			case R.id.share:
			{
				startActivity(createShareIntent());
				handled = true;
				break;
			}
			case R.id.refresh:
			{
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off:
			{
				// Repeat items count as handled only when a playlist exists.
				handled = playlist != null;
				if (handled)
					setRepeatMode(RepeatMode.OFF, null);
				break;
			}
			case R.id.repeat_mode_single:
			{
				handled = playlist != null;
				if (handled)
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				break;
			}
			case R.id.repeat_mode_all:
			{
				handled = playlist != null;
				if (handled)
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					// Scrolls to the row of the track that the service is playing from this list.
					if (audioService != null && audioService.hasTrack() && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
					{
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}
				// Every other case toasts that there is no current track and still counts as
				// handled.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			default:
			{
				break;
			}
		}
		return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		InterstitialAds.onPause(this);

		super.onPause();

		// The list position is saved on every pause, so refreshList can restore it.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Runs on each showDialog: for track info it fills the fields, for metadata it starts the
		// load.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && infoView != null)
			{
				TextView titleView = (TextView) infoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if (infoTitle != null && infoTitle.length() > 0)
						titleView.setText(infoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}
				// Each optional field has a heading, a divider line and a text; all three are
				// shown with the value or hidden together when it is null or empty.
				View labelView = infoView.findViewById(R.id.artist_heading);
				View lineView = infoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) infoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = infoView.findViewById(R.id.album_heading);
				lineView = infoView.findViewById(R.id.album_line);
				textView = (TextView) infoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = infoView.findViewById(R.id.year_heading);
				lineView = infoView.findViewById(R.id.year_line);
				textView = (TextView) infoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = infoView.findViewById(R.id.shoutcast_heading);
				lineView = infoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = infoView.findViewById(R.id.description_heading);
				lineView = infoView.findViewById(R.id.description_line);
				textView = (TextView) infoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
						// Posted so the saved scroll offset is applied after the dialog has laid
						// out its text.
						if (scrollView != null)
							scrollView.post(new Audio58355_ScrollRestoreRunnable(this, scrollView));
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		 else if (id == DIALOG_METADATA)
		{
			final AudioItem item = trackInfoItem;
			if (item != null)
			{
				// Live streams use ItemLoadTask, asset items a ReadMetadataTask on an opened asset
				// descriptor, and others a MetadataLoader on the URI; each becomes loadTask, so
				// onDestroy can cancel it.
				if (item.getSourceType().isLiveStream())
				{
					trackInfoItem = item;
					ItemLoadTask itemLoadTask = new ItemLoadTask(new Audio58355_MetadataDialogListener(this, item));
					loadTask = itemLoadTask;
					itemLoadTask.execute(new String[] { item.getUri() });
				}
				else
				{
					trackInfoItem = item;
					InfoCallback callback = new InfoCallback(this, item);

					if (item.isAsset())
					{
						ReadMetadataTask metaDataLoader = new ReadMetadataTask(callback);
						loadTask = metaDataLoader;

						try
						{
							String itemPath = item.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// E.g. folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null or
							// empty folder, or no playlist yet, uses the URI as it is.
							if (audioFolder != null && !"".equals(audioFolder))
								itemPath = audioFolder + "/" + itemPath;
							metaDataLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(itemPath) });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the load state is cleared and the
							// failure is reported through the handler after this method returns.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new PostFailureRunnable(this, item));
						}
					}
					else
					{
						MetadataLoader metaDataLoader = new MetadataLoader(callback);
						loadTask = metaDataLoader;
						metaDataLoader.execute(new String[] { item.getUri() });
					}
				}
			}
			else
			{
				// With no item, the no-item callback is posted instead.
				if (mainHandler != null)
					mainHandler.post(new PostNoItemRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the stored shuffle and repeat modes, so the menu
		// always shows the persisted state.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();
			if (submenu != null)
			{
				int itemId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(itemId);
				if (item != null)
					item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (mode)
				{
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
				item = submenu.findItem(itemId);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// The interstitial restart hook runs only for expandable playlists.
		if (playlistExpandable)
			InterstitialAds.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		InterstitialAds.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a retained configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// The list state is also kept in listState, besides the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is read and saved only while the info dialog is showing.
		if (showingTrackInfo && infoView != null)
		{
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				infoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, infoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, infoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, infoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, infoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, infoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, infoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, infoDescription);

		// Saves refreshSpinning, so a pending spinner request survives recreation.
		savedInstanceState.putBoolean(START_REFRESH_WHEN_READY, refreshSpinning);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		InterstitialAds.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		UiHelper.applyActionBarTheme(actionBar, themeId);

		podcastMode = PodcastPreferences.getPlaybackMode(this);
		// Binds with a START intent only when no binding exists or is pending.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent startIntent = new Intent("com.torvavel.templeprayers.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null)
		{
			// Player broadcasts: state, now-playing text, position, track changes and errors.
			IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio58355_AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		// Each receiver is registered once per start; onStop unregisters it and clears the field.
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio58355_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			// Manager broadcasts for a load, a failed load, a save, an expansion and errors.
			IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.torvavel.templeprayers.Audio58355.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio58355_PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		// Undoes onStart. It saves an expandable playlist unless the manager is already saving or
		// expanding, cancels the cache sync, unbinds and unregisters the receivers.
		super.onStop();

		if (playlistExpandable && !Audio58355_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinds even when a bind was only requested, since bindService had already been called.
		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();

		InterstitialAds.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Looks the seek bar up on each call. It is enabled only when the service plays this list;
	 * then the max is the track duration, and an unknown position or duration of -1 shows 0:00.
	 * While playing, seekUpdater is posted one second later.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int total = audioService.getDuration();
					if (total != -1)
						setTotalTime(TimeFormatter.format(total));
					else
						setTotalTime("0:00");

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else
					seekBar.setProgress(0);

				// A new SeekChangeListener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * The playlist is handed to the manager through its static setter before the SAVE intent, so
	 * the service saves this activity's current list under the JSON file name.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.torvavel.templeprayers.Audio58355.PlaylistManager.action.SAVE", null, this, Audio58355_PlaylistManager.class);
		saveIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58355_playlist.json");
		Audio58355_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
}
