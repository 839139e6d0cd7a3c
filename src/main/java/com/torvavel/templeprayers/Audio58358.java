/*
 * Shows one bundled audio playlist in a list and controls playback of it through a bound
 * AudioService, with context actions for ringtones, sharing, track info and cached downloads.
 * onCreate takes one of two paths. It either asks Audio58358_PlaylistManager to load an expandable
 * playlist, which reports back through broadcasts that the receiver registered in onStart listens
 * for, or it builds the local playlist from resource arrays and fills the list right away through
 * updateList. onStart binds the audio service and registers three receivers, and onStop saves an
 * expandable playlist, unbinds and unregisters them, so these two must stay paired. Shuffle and
 * repeat modes are kept in a named shared preferences file and applied to both this activity's
 * playlist and the service's playlist. Track info is fetched in the background when dialog 3 is
 * prepared, and the results are shown in dialog 2.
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
 * Implements OnClickListener so that the activity itself handles taps on the play, pause,
 * previous, next, shuffle and repeat controls, which onCreate wires up.
 */
public class Audio58358 extends
SherlockListActivity
implements View.OnClickListener {
	/**
	 * -1 means not resolved yet; onCreate resolves it once with UiHelper.getThemeId, and both
	 * the action bar and the share fallback text depend on it.
	 */
	int themeIndex = -1;

	/**
	 * The playlist shown in the list. It can differ from the service's playlist, and
	 * isSamePlaylist comparisons between the two decide whether a control acts on the service or
	 * only moves this list's current index.
	 */
	Playlist playlist;
	private BackgroundTask cacheSyncTask;
	private static boolean sEnabled = true;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	/**
	 * Read again from PodcastPreferences on every onStart, so a preference change takes effect the
	 * next time the activity becomes visible.
	 */
	StreamMode playbackType = StreamMode.STREAM;
	/**
	 * One Toast is reused by showToast, so quick repeated mode changes replace the visible text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * Used by onPrepareDialog to post error runnables, so they run after dialog preparation has
	 * returned rather than inside it.
	 */
	private final Handler handler = new Handler();
	private View trackInfoView;

	boolean cacheServiceBound;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Together with binding, guards against double binds. onStart binds only when both are false,
	 * and onStop unbinds when either is true and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean binding = false;
	/**
	 * These feature flags start true and no method here assigns them. They gate both the adding of
	 * context menu entries and the handling of the matching selections.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean timeHidden = false;

	/**
	 * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the live view
	 * and onCreate restores it, so the dialog can reopen at the same place after recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched for dialog 3. When it is non-null it is saved under
	 * "GettingTrackInfo", so a recreated activity knows a fetch was underway and loads the
	 * playlist with a zero max age.
	 */
	AudioItem pendingTrackItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	PendingRequest pendingRequest;
	/**
	 * Added to an adapter position to get a playlist index, and subtracted when scrolling to a
	 * track. No method here assigns it, so it stays 0 and list rows equal playlist indices.
	 */
	private int listOffset;
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState. It is applied
	 * once in onResume and then cleared, so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Exists only after onCreateOptionsMenu has kept the refresh item. progressPending records a
	 * request to show the spinner that arrived before then, and needRefreshAction decides whether
	 * the refresh item is kept at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	String statusText;

	/**
	 * Saves the first visible row and the pixel offset of its top edge in the activity's private
	 * preferences, which updateList reads back. Example: row 5 is first visible with its top 12 px
	 * above the list edge, so listIndex 5 and listTop -12 are stored and later restored by
	 * setSelectionFromTop(5, -12).
	 */
	private void saveListPosition() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		int listTop = 0;
		View itemView = this.getListView().getChildAt(0);
		// With an empty list there is no child at 0, so the offset stays 0.
		if (itemView != null) {
			listTop = itemView.getTop();
		}
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// store the position of the top list item
				// so that we can restore it when we return
				// to the activity
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// store the state of the player
				if (this.playlist != null) {
					// Player state is stored by enum name together with the playlist's current
					// index, but only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the position is on disk before the activity goes
				// on to pause or to expand the playlist.
				editor.commit();
			}
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call and only swaps its playlist on later calls,
	 * restores the saved scroll position, and may start playback once. It is called after the
	 * local playlist is built, and also when expansion fails.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// either set the list adapter to a newly-created
			// list adapter, or update its playlist
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(
						this,
						this.playlist,
						R.layout.audio_list_row_audio58358));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Defaults of 0 and 0 put the list at its top when no position has been saved yet.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play happens at most once per fresh start, because firstStart is true only when
			// onCreate had no saved state and is cleared here. If the service is not bound yet,
			// the test fails and firstStart stays true, so a later call can still start playback.
			if (this.firstStart &&
					(this.playlist != null) &&
					(this.audioService != null)) {
				boolean playlistsMatch =
						this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// Playback starts at track 0 when the service is idle, or when it is stopped on a
				// different playlist. A service stopped on this same playlist is left stopped, so
				// a user's earlier stop is kept.
				if (audioService.isIdle() ||
						(audioService.isStopped() && !playlistsMatch)) {
					this.playTrack(0);
				}
				this.firstStart = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE, including the default branch, shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
			case SHUFFLE:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to this activity's playlist, reshuffling it when shuffle is turned on, then
	 * to the service's playlist. It then updates the indicator, stores the mode name under
	 * PLAYLIST_MODE and shows the optional message.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(shuffleMode);
			// reshuffle if called to turn shuffle on
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (this.audioService != null) {
			serviceList = this.audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// The service's list is reshuffled only when there is no local list or
				// hasSameOrder reports a different order. A list that matches the one just
				// shuffled above is not shuffled a second time.
				if ((this.playlist == null) ||
						!serviceList.hasSameOrder(this.playlist)) {
					serviceList.shuffle();
				}
			}
		}
		this.updateShuffleIndicator(shuffleMode);
		// This named preferences file is separate from getPreferences, which holds list position.
		// getPlaylistMode reads PLAYLIST_MODE from this same file.
		SharedPreferences preferences = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		// Menu choices pass null and get no toast. Taps on the indicator pass a message.
		if ((message != null) &&
				(message.length() > 0)) {
			this.showToast(message);
		}
	}

	/**
	 * Maps each repeat mode to its icon, and the default branch falls back to the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The service is updated first and then this activity's playlist, so both hold the same mode.
	 * The name stored under REPEAT_MODE is what getRepeatMode and onPrepareOptionsMenu read back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		this.updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) &&
				(message.length() > 0)) {
			this.showToast(message);
		}
	}

	/**
	 * Empty or null messages are ignored. The single toast is created lazily with empty text, and
	 * its text is replaced on each call.
	 */
	private void showToast(String message) {
		if ((message != null) &&
				(message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean activeState) {
		// only show the play/pause state of the
		// buttons if the currently-loaded playlist
		// is the active one
		boolean playing = activeState &&
				this.isPlayingCurrentPlaylist();
		// Buttons are looked up lazily and cached in fields. Exactly one of play and pause is
		// visible. Example: the service is playing a different playlist, so activeState is true
		// but playing is false, and play shows.
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service maps that URI to.
	 */
	boolean isCached(String uri) {
		return (this.audioCacheService != null) &&
				(uri != null) &&
				(uri.length() > 0) &&
				new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a freshly loaded playlist to the service while keeping the track it is on. If the
	 * service holds a different object than this.playlist and that list is not the same playlist
	 * as newPlaylist, it returns without touching the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((this.audioService != null) &&
				(newPlaylist != null)) {
			Playlist serviceList = this.audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				// When the service's list is this activity's own object, no index mapping is done
				// here and only the player state is copied.
				if (!serviceList.isSameObject(this.playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// find the service's current track in the new playlist
					int serviceTrack = serviceList.getCurrentIndex();
					// The service's index is trusted only when it is not -1 and still points at
					// the service's current item. Example: the index is 3 but the item at 3
					// differs, so newPlaylist is searched for the item and then for its URI.
					if ((serviceTrack == -1) ||
							!AudioItem.isSame(serviceList.getItem(serviceTrack),
									this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							serviceTrack = newPlaylist.indexOf(currentItem);
							if (serviceTrack == -1) {
								// no match found, so try matching on URI
								serviceTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							serviceTrack = -1;
						}
					}
					// A result of -1, or one out of range, leaves newPlaylist's own current index
					// in place.
					if (newPlaylist.isValidIndex(serviceTrack)) {
						newPlaylist.setCurrentIndex(serviceTrack);
					}
				}
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// Runs even when the service had no playlist, so the service always ends up holding
			// newPlaylist and syncing to it.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.syncPlaylist();
		}
	}

	/**
	 * Selects a track and tells the service to play it. The whole playlist is handed to the
	 * service with auto-resume off, and a play intent carries TRACK_INDEX. It binds if not yet
	 * connected, or otherwise refreshes the seek bar at once.
	 */
	private void playTrack(int trackIndex) {
		// set the player to play the selected track
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		AudioItem selectedItem = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if ((selectedItem != null) &&
				(this.audioService != null)) {
			// set the service to the new playlist
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			// The index sent is the playlist index. Because listOffset is 0, it also matches the
			// adapter row used to fetch selectedItem above.
			serviceIntent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", trackIndex);
			this.startService(serviceIntent);
			// null out the title field so that it will
			// be looked up again
			this.trackTitleView = null;
			// bind to the service so that the display will
			// be kept up to date
			if (!serviceConnected) {
				// binding is set before bindService, so onStart does not bind a second time while
				// this bind is pending. Clearing trackTitleView just above makes refreshSeekBar
				// fetch the new now-playing text.
				binding = true;
				this.bindService(serviceIntent,
						this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				this.refreshSeekBar();
			}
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

	/**
	 * Returns the label used in the ringtone error messages. Types other than ringtone,
	 * notification and alarm throw IllegalArgumentException, so callers must pass one of those
	 * three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneName = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * gives an item, that the item is not a live stream, and that a ringtone request has
	 * telephony. It then starts SetRingtoneService with the item, the playlist folder and the
	 * type. Each failed check shows its own long toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem selectedItem = null;
			if (playlist != null) {
				// get the selected item
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					// check if it is a streamed item
					if (selectedItem.getSourceType().isLiveStream()) {
						String message = this.getString(
								R.string.unable_to_set_live_stream,
								this.getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message,
								Toast.LENGTH_LONG).show();
					}
					// a ringtone can only be set if there is
					// a cellular connection available
					else if (!hasTelephony() &&
							(ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						// Only the ringtone type needs a phone radio. Notification and alarm
						// sounds are still allowed on devices without one.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						// start the service to set the ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The result comes back through the RINGTONE_SET or ERROR broadcasts that
						// setRingtoneReceiver listens for while the activity is started.
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			// disallow setting device ringtone if
			// no external storage available
			String message = this.getString(
					R.string.unable_to_set_no_external_storage,
					this.getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Defaults to true when no TelephonyManager is available. It returns false only when the phone
	 * type is PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean cellularAvailable = true;
		TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				// Phone uses no cellular protocols.
				cellularAvailable = false;
			}
		}
		return cellularAvailable;
	}

	/**
	 * The view is looked up once and cached. onStop does not clear currentTimeView, unlike
	 * trackTitleView.
	 */
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Stores the text before touching the view, so onSaveInstanceState can keep it even when the
	 * title view is missing.
	 */
	final void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * Starts a background expansion of the playlist. A playlist shell with path, modes and owner
	 * but no track resources is built and handed to the manager, then an EXPAND intent carries the
	 * resource array ids and filename with SAVE_AFTER_EXPANDING true. The refresh spinner shows
	 * until the manager reports back.
	 */
	final void expandPlaylist() {
		Context context = this.getApplicationContext();
		Intent intent = new Intent(
				"com.torvavel.templeprayers.Audio58358.PlaylistManager.action.EXPAND",
				null,
				context,
				Audio58358_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this).
				setPath("Audio58358/playlist_451025_492409_58358").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(this.getPlaylistMode()).setRepeatMode(
						this.getRepeatMode()).setOwner(this.getClass().getName());
		Playlist expanderPlaylist = expander.build();
		if (expanderPlaylist != null) {
			// The playlist travels through a static setter, not inside the intent, so it must be
			// set before startService.
			Audio58358_PlaylistManager.setCurrentPlaylist(expanderPlaylist);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58358_track_files);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58358_track_titles);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58358_track_descriptions);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58358_track_types);
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58358_playlist.json");
			intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else {
			// When build returns null the current playlist stays as it is and the list is redrawn
			// from it.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// refresh the list
			this.updateList(this.getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// Enum valueOf never returns null. It throws IllegalArgumentException when the stored
			// text names no constant. So the fallback chain below runs only when
			// getSharedPreferences returned null, and a missing key gives OFF.
			repeatMode = RepeatMode.valueOf(
					preferences.
					getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = this.getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// As in getRepeatMode, a missing key gives SEQUENTIAL, and the fallback below is
			// reached only without a preferences object.
			playlistMode = PlaylistMode.valueOf(
					preferences.getString(
							"PLAYLIST_MODE",
							PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * True only when the service is bound and holds the same playlist as this activity. Controls
	 * use it to choose between commanding the service and moving the local list.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (this.audioService != null) &&
				(this.playlist != null) &&
				this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Builds the share text. The first choice is the service's now-playing text, skipped when it
	 * equals the no_track string, with the track URI appended when shouldShareUri allows. Next is
	 * the playlist's current item through buildTrackDescription, and last is the app title.
	 * Example: now playing "Hymn" with a shareable URI gives listening_to("Hymn") followed by a
	 * space and the URI.
	 */
	private Intent buildShareIntent() {
		// build the sharing Intent
		String shareText = "";
		if ((this.audioService != null) &&
				this.audioService.hasTrack()) {
			String titleText = this.audioService.getNowPlayingText();
			if ((titleText != null) &&
					(titleText.length() > 0) &&
					!titleText.equals(this.getString(R.string.no_track))) {
				shareText = this.getString(R.string.listening_to, titleText);
			}
			AudioItem trackItem = this.audioService.getCurrentItem();
			if ((trackItem != null) &&
					trackItem.shouldShareUri()) {
				// The space goes in only when there is already text, so a URI-only share has no
				// leading space.
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += trackItem.getUri();
			}
		}
		else if ((playlist != null) &&
				(playlist.getCurrentIndex() != -1)) {
			// build the current track string based on the current track in the playlist
			shareText = this.buildTrackDescription(playlist.getCurrentItem());
		}
		// themeIndex was resolved in onCreate, so this fallback uses the themed app title.
		if (shareText.length() == 0) {
			shareText = this.getString(R.string.listening_to,
					UiHelper.getAppTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Before the options menu exists there is no item to hold the spinner, so the request is
	 * remembered in progressPending. onCreateOptionsMenu then calls this method again.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else {
			this.progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a menu created later does not show a spinner left over from
	 * an earlier request.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.progressPending = false;
	}

	/**
	 * Looks up the seek bar again on each call, because onStop clears the field. It is enabled
	 * only while the service plays this playlist. Max is set to the duration, and a position or
	 * duration of -1 shows "0:00".
	 */
	final void refreshSeekBar() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if ((this.audioService != null) &&
					this.isPlayingCurrentPlaylist()) {
				// set up the seek bar
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null) {
						// The title is filled from the service only when the cached view is null,
						// which playTrack and onStop arrange.
						this.setStatusText(this.audioService.getNowPlayingText());
					}
					int currentTime = this.audioService.getPosition();
					if (currentTime != -1) {
						this.seekBar.setProgress(currentTime);
						this.setCurrentTimeText(TimeFormatter.format(currentTime));
					}
					else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
					int totalTime = this.audioService.getDuration();
					if (totalTime != -1) {
						this.setTotalTimeText(TimeFormatter.format(totalTime));
					}
					else {
						this.setTotalTimeText("0:00");
					}
					if (this.audioService.isPlaying()) {
						// The update is posted only while playing, one second ahead. A paused
						// track keeps its position without repeated posts.
						this.seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					this.seekBar.setProgress(0);
				}
				// A new listener is installed on each refresh, replacing the previous one.
				this.seekBar.setOnSeekBarChangeListener(new SeekBarSeekListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the current playlist to the manager through its static setter, then starts a SAVE
	 * intent naming the JSON file, which the manager writes.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.torvavel.templeprayers.Audio58358.PlaylistManager.action.SAVE",
				null,
				this,
				Audio58358_PlaylistManager.class);
		intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58358_playlist.json");
		Audio58358_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	ProgressTicker progressTicker = new ProgressTicker(new CursorBlinkRunnable(this));

	/**
	 * Posted by refreshSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdater(this);

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView totalTimeView;
	/**
	 * Each connection object is created once per activity instance, because unbindService must
	 * receive the same ServiceConnection that was passed to bindService.
	 */
	private ServiceConnection audioConnection =
			new Audio58358_AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection =
			new Audio58358_CacheServiceConnection(this);

	SeekBar seekBar;

	TextView currentTimeView;

	private TextView trackTitleView;
	/**
	 * Display rotation read at the end of onCreate. It stays -1 if no display was returned.
	 */
	private int rotation = -1;
	private Audio58358_AudioServiceReceiver audioServiceReceiver;
	private Audio58358_SetRingtoneReceiver setRingtoneReceiver;
	private Audio58358_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True only for a start without saved state. updateList clears it after it has decided on
	 * auto-play.
	 */
	boolean firstStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		// initialize the view stub with the appropriate
		// layout before calling findViewById to access it
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		// The stub must be inflated before the findViewById calls below, because the control views
		// do not exist until then. NO_ID keeps the inflated layout's own root id.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View musicControls = stub.inflate();
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle =
						(TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string. That
						// is caught, so the title keeps its default color.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// ignore
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleButton = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = this.findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		// Resolved once and then used by the action bar here, by onStart, and by the share
		// fallback text.
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeId(this);
		}
		// add the home button
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureActionBar(actionBar, false,
					homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(
					backgroundImage, getResources(), R.drawable.audio58358_background_image);
		}
		// After recreation, gettingTrackInfo is true when a fetch was pending or the info dialog
		// was showing. In either case the playlist is loaded with a zero max age.
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				gettingTrackInfo = true;
			}
			else {
				gettingTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setStatusText(statusText);
			}
			progressPending =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// firstStart is computed from the bundle rather than from gettingTrackInfo, so rotating
		// never triggers auto-play.
		this.firstStart = (savedInstanceState == null);
		// When no load or expansion is running, an expandable list is requested from the manager
		// and a plain one is built here. When one is running, for example across a rotation,
		// nothing is restarted: the flags are recomputed on a fresh start and the spinner is shown
		// if an expansion is underway.
		if (!Audio58358_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio58358_track_types,
					R.array.Audio58358_track_files);
			// add the refresh item to the action bar if the list is expandable
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// use a maximum age of zero while track info is involved
				boolean useSavedPlaylist = !this.showingTrackInfo && !gettingTrackInfo;
				// The value is DAY_IN_MILLIS, 86400000 ms, normally and 0 when track info is
				// involved. It is passed to the manager as MAX_AGE_MILLISECS.
				long maxAgeMillis = useSavedPlaylist ? DateUtils.DAY_IN_MILLIS : 0;
				Intent intent = new Intent(
						"com.torvavel.templeprayers.Audio58358.PlaylistManager.action.LOAD",
						null,
						this,
						Audio58358_PlaylistManager.class);
				intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58358_playlist.json");
				intent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				this.startService(intent);
			}
			else {
				// load the local playlist
				this.playlist = new PlaylistExpander(this).setPath("Audio58358/playlist_451025_492409_58358").setResources(
						this,
						R.array.Audio58358_track_files,
						R.array.Audio58358_track_titles,
						R.array.Audio58358_track_descriptions,
						R.array.Audio58358_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(
								this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				// The local playlist is built synchronously, so the list can be filled and
				// auto-play decided now.
				this.updateList(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio58358_track_types, R.array.Audio58358_track_files);
				// On recreation these flags came from the bundle instead, so they are only
				// recomputed for a fresh start.
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio58358_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InterstitialAds.onCreate();
		ActivityHelper.register(this);
		// get the screen rotation after all other
		// layout stuff
		Display display = ((WindowManager)this.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		InterstitialAds.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// restore the list state saved in onSaveInstanceState()
		if (this.listState != null) {
			// By onResume the list holds its adapter, so the saved scroll state can be applied to
			// it.
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		InterstitialAds.onResume(this);
	}

	@Override
	protected void onPause() {
		InterstitialAds.onPause(this);
		super.onPause();
		// Saving on every pause means updateList can restore the scroll position after the
		// activity returns or after the list is reloaded.
		this.saveListPosition();
		this.retainingInstance = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Binds the audio service with PLAYER_TYPE 0 unless a bind is connected or pending. Each
	 * receiver is created and registered only when its field is null, and onStop nulls the fields
	 * after unregistering, so each start registers each receiver once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAds.onStart(this);
		UiHelper.applyActionBarTheme(this.getSupportActionBar(), themeIndex);
		// update the preferred playback type
		this.playbackType = PodcastPreferences.getPlaybackMode(this);
		// bind to the audio service so that the display
		// will be kept up to date
		if (!serviceConnected &&
				!binding) {
			binding = true;
			Intent serviceIntent =
					new Intent("com.torvavel.templeprayers.audio.action.START",
							null, this, AudioService.class);
			serviceIntent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
			this.bindService(serviceIntent,
					this.audioConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			// Player broadcasts cover state, now-playing text, position, track changes and errors.
			// The receiver turns them into list and control updates.
			IntentFilter playerIntentFilter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
			playerIntentFilter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playerIntentFilter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
			playerIntentFilter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
			playerIntentFilter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
			playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio58358_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, playerIntentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio58358_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			// Load, no-load, save, expand and error results from the playlist manager arrive here.
			// They include the result of the LOAD started in onCreate.
			IntentFilter playlistManagerIntentFilter = new IntentFilter("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerIntentFilter.addAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerIntentFilter.addAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerIntentFilter.addAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerIntentFilter.addAction("com.torvavel.templeprayers.Audio58358.PlaylistManager.broadcast.ERROR");
			playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio58358_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
			}
		}
		// set up the seek display
		this.refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// save the playlist if it is expandable and no
		// save or expansion is in progress
		if (this.playlistExpandable &&
				!Audio58358_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while a save or expansion is running, so two writes of the same file are not
			// started together.
			this.savePlaylist();
		}
		if (cacheSyncTask != null) {
			// The background task is cancelled with interruption allowed and dropped, so it does
			// not outlive the stop.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// unbind if bound or still binding
		if (this.serviceConnected || this.binding) {
			// Unbinds even while a bind is still pending, because bindService has already
			// registered the connection.
			this.unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.binding = false;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Cleared views are looked up again on the next start. Clearing trackTitleView also lets
		// refreshSeekBar set the title from the service.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		InterstitialAds.onStop(this);
	}

	/**
	 * Cancels a running track info task, so its callback does not reach a destroyed activity. It
	 * also drops the service reference and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAds.onDestroy(this);
		super.onDestroy();
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Saved and restored with the instance state. When it is true, onPrepareDialog fills dialog 2
	 * from the trackInfo fields.
	 */
	boolean showingTrackInfo;

	/**
	 * Stores list scroll, the pending info item, track info texts, spinner and refresh flags, and
	 * the status text under the keys onCreate reads back. The list state is also kept in the
	 * field, so onResume can reapply it without recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog's scroll is read from the live view only while the info dialog is showing.
		// Otherwise the last stored value is not written here.
		if (this.showingTrackInfo &&
				(this.trackInfoView != null)) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Dialog ids: 0 is the about dialog, 2 the track info display, 3 the progress shown while info
	 * loads. Any other id goes to the superclass.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// about dialog
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2:
			// add a layout for the "track info" dialog
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			// The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new ClearOnClickListener(this)).
					setOnCancelListener(new ClearOnCancelListener(this));
			dialog = builder.create();
			break;
		case 3:
			// track info progress dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	// called before onResume()
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in the field and applied in onResume.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The ads hook on restart is called only for an expandable playlist.
		if (this.playlistExpandable) {
			InterstitialAds.onRestart();
		}
	}

	/**
	 * Inflates the share and default menus. The share provider's intent is built now, from the
	 * track playing at menu creation. The refresh item is kept only when needRefreshAction is set,
	 * and a spinner requested earlier is shown on it at once.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider)shareItem.getActionProvider();
				// The provider records share targets in this history file, so recently used apps
				// can be offered first.
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(this.buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			// if the expander is already active, make sure the display
			// gets updated
			if (this.progressPending) {
				this.showRefreshProgress();
			}
		}
		else {
			// Without a refresh action the field is cleared, so showRefreshProgress falls back to
			// progressPending.
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the check marks from the stored modes each time the menu is shown, so they follow
	 * changes made through the indicator buttons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// select the checked item for the shuffle mode
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			SubMenu modeMenu = subMenuItem.getSubMenu();
			if (modeMenu != null) {
				// Anything other than SEQUENTIAL checks the shuffle-on item.
				int id = (this.getPlaylistMode() ==
						PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = modeMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		// select the checked item for the repeat mode
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			SubMenu modeMenu = subMenuItem.getSubMenu();
			if (modeMenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = modeMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// process the selected menu item
		switch (item.getItemId()) {
		// Stop is sent to the service when it is bound. The item counts as handled either way.
		case R.id.stop:
			if (this.audioService != null) {
				Intent serviceIntent = new Intent(
						this.audioService.getStopAction(), null,
						this, this.audioService.getClass());
				this.startService(serviceIntent);
			}
			consumed = true;
			break;
		case R.id.refresh:
			// save the position of the top list item
			// before the list is reloaded
			this.saveListPosition();
			// The list position was saved just before, so updateList can restore it when the
			// expanded list arrives.
			this.expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			this.startActivity(this.buildShareIntent());
			consumed = true;
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				// scroll to the row of the track that the service has from this playlist
				if ((this.audioService != null) &&
						this.audioService.hasTrack() &&
						this.isPlayingCurrentPlaylist()) {
					// Row is the playlist index minus listOffset. This is the inverse of the
					// offset added in onListItemClick and the context menu handler.
					this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
					consumed = true;
					break;
				}
			}
			// Reached when there is no playlist, or the service is not playing a track from this
			// playlist.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		// The shuffle choices leave consumed false, so the item is still passed on to
		// UiHelper.handleMenuItem and super.
		case R.id.shuffle_mode_on:
			this.setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Each repeat choice is handled only when a playlist exists. Without one, consumed stays
		// false and the item goes on to UiHelper and super.
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		}
		// Unhandled items are tried with UiHelper.handleMenuItem first and then with the
		// superclass.
		if (!consumed) {
			if (UiHelper.handleMenuItem(this, item)) {
				consumed = true;
			}
			else {
				boolean optionSelected =
						super.onOptionsItemSelected(item);
				if (optionSelected) {
					consumed = true;
				}
			}
		}
		return consumed;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The group id of each added item names its action and the item id carries the list row.
		// onContextItemSelected adds listOffset back. Example: a long press on row 4 adds items
		// with id 4 in groups 6, 1, 2, 3 and 4.
		int selectedIndex = info.position + listOffset;
		// verify that the selected track is valid
		if ((playlist != null) &&
				(playlist.isValidIndex(selectedIndex))) {
			AudioItem item = playlist.getItem(selectedIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
						6,
						info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both the flag and a phone radio, matching the check
			// setAsRingtone makes.
			if (this.ringtoneEnabled &&
					this.hasTelephony()) {
				menu.add(
						1,
						info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(
						2,
						info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(
						3,
						info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(
						4,
						info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on group id. Groups 1 to 3 set ringtone, notification or alarm sound, 4 shares,
	 * and 6 fetches track info. Groups 11 and 12 download with and without autoplay, 13 cancels a
	 * download, 14 and 15 play, 16 pauses, 17 stops, 18 resets stored progress and 19 deletes the
	 * cached file. Unknown groups fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		int selectedIndex = item.getItemId();
		// An item id of INVALID_POSITION (-1) is not treated as a row, so it goes to the
		// superclass.
		if (selectedIndex != AdapterView.INVALID_POSITION) {
			selectedIndex += this.listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				consumed = true;
				if (this.ringtoneEnabled) {
					this.setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				consumed = true;
				if (this.notificationEnabled) {
					this.setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				consumed = true;
				if (this.alarmEnabled) {
					this.setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 13:
				consumed = true;
				if ((this.playlist != null) &&
						(this.audioCacheService != null)) {
					AudioItem audioItem = this.playlist.getItem(selectedIndex);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				consumed = true;
				// set the player to play the selected track
				this.playTrack(selectedIndex);
				break;
			case 15:
				consumed = true;
				// set the player to play the selected track
				this.playTrack(selectedIndex);
				break;
			case 16:
				consumed = true;
				// Pause and stop are sent only when this row is the current track of the playlist
				// the service holds, so a long press on another row cannot pause unrelated
				// playback.
				if ((this.audioService != null) &&
						(this.playlist != null) &&
						this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
						this.playlist.isCurrentIndex(selectedIndex)) {
					// set the player to pause
					this.audioService.syncPlaylist();
					this.audioService.setAutoResume(false);
					this.startService(new Intent(
							this.audioService.getPauseAction(), null,
							this, this.audioService.getClass()));
				}
				break;
			case 17:
				consumed = true;
				if ((this.audioService != null) &&
						(this.playlist != null) &&
						this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
						this.playlist.isCurrentIndex(selectedIndex)) {
					// stop the player
					this.audioService.syncPlaylist();
					this.audioService.setAutoResume(false);
					this.startService(new Intent(
							this.audioService.getStopAction(), null,
							this, this.audioService.getClass()));
				}
				break;
			case 4:
				consumed = true;
				if (this.shareEnabled) {
					Intent intent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(selectedIndex);
						if (audioItem != null) {
							String shareText = this.buildTrackDescription(audioItem);
							// An item with neither title nor URI gives an empty description, so
							// the app title is shared instead.
							if (shareText.length() == 0) {
								shareText = this.getString(R.string.listening_to,
										UiHelper.getAppTitle(this, this.themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			case 6:
				consumed = true;
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(selectedIndex);
					if (trackItem != null) {
						trackItem.getSourceType().isLiveStream();
						// The item is stored before showDialog(3), because onPrepareDialog for id
						// 3 reads pendingTrackItem to start the fetch.
						this.pendingTrackItem = trackItem;
						this.showDialog(3);
					}
				}
				break;
			case 11:
				consumed = true;
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(selectedIndex);
					// only downloadable items that are not
					// live streams can be downloaded
					if ((audioItem != null) &&
							(audioItem.isCacheable()) &&
							(!audioItem.getSourceType().isLiveStream())) {
						// Downloads need a cacheable item that is not a live stream. With the
						// cache service bound the call goes straight to it, otherwise a DOWNLOAD
						// intent starts the service with the application context.
						if (this.audioCacheService != null) {
							this.audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							// start the audio cache service to download the item
							Intent intent = new Intent(
									"com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							// AUTOPLAY true here and false in group 12 matches the third argument
							// passed to download when the service is bound.
							intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
				}
				break;
			case 12:
				consumed = true;
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(selectedIndex);
					// only downloadable items that are not
					// live streams can be downloaded
					if ((audioItem != null) &&
							(audioItem.isCacheable()) &&
							(!audioItem.getSourceType().isLiveStream())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							// start the audio cache service to download the item
							Intent intent = new Intent(
									"com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}
				break;
			case 19:
				consumed = true;
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(selectedIndex);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							// Delete also works without a bound cache service, through a DELETE
							// intent that carries the URI.
							this.audioCacheService.delete(audioItem.getUri());
						}
						else {
							// start the audio cache service to delete the item
							Intent intent = new Intent(
									"com.torvavel.templeprayers.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			case 18:
				consumed = true;
				if ((this.audioService != null) &&
						(this.playlist != null)) {
					boolean refresh = false;
					// If this row is the service's current track, the service seeks to 0 before
					// the stored progress is reset. Any other row has its progress reset only when
					// the cache service is bound.
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
							this.playlist.isCurrentIndex(selectedIndex)) {
						// stop the player before the item is reset
						this.audioService.syncPlaylist();
						this.audioService.setAutoResume(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getEntry(selectedIndex), 0);
						}
						refresh = true;
					}
					else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(
								this.playlist.getEntry(selectedIndex), 0);
						refresh = true;
					}
					// notifyDataSetChanged redraws the rows, so a reset row no longer shows its
					// old progress.
					if (refresh) {
						// force the list to refresh
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
		// Handled groups return true. Everything else goes to the superclass.
		return consumed ? true : super.onContextItemSelected(item);
	}

	/**
	 * Example: title "Song", album "A", artist "B", year "2001" gives "Song (A, B, 2001)". Artist
	 * and year only gives "Song (B, 2001)". A link is added after a space. Without a title only
	 * the URI is used, and a null item gives "". Only a non-empty result is wrapped in
	 * listening_to.
	 */
	private String buildTrackDescription(AudioItem item) {
		// Starts from the title. Because the URI is appended before wrapping, it ends up inside
		// the listening_to text, unlike buildShareIntent, which appends the URI outside it.
		String currentTrack = "";
		if (item != null) {
			currentTrack = item.getTitle();
			if ((currentTrack != null) &&
					(currentTrack.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean albumPresent = ((album != null) &&
						(album.length() > 0));
				boolean artistPresent = ((artist != null) &&
						(artist.length() > 0));
				boolean yearPresent = ((year != null) &&
						(year.length() > 0));
				// Parentheses are added only when at least one of album, artist and year is
				// present, so a bare title gets no empty "()".
				if (albumPresent ||
						artistPresent ||
						yearPresent) {
					currentTrack += " (";
					if (albumPresent) {
						// include album
						currentTrack += album;
						// include artist
						if (artistPresent) {
							currentTrack += ", " + artist;
						}
						// include year
						if (yearPresent) {
							currentTrack += ", " + year;
						}
					}
					else if (artistPresent) {
						// include artist
						currentTrack += artist;
						// include year
						if (yearPresent) {
							currentTrack += ", " + year;
						}
					}
					else if (yearPresent) {
						// include year
						currentTrack += year;
					}
					currentTrack += ")";
				}
				if (item.shouldShareUri()) {
					if (currentTrack.length() > 0) {
						currentTrack += " ";
					}
					currentTrack += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if ((uri != null) &&
						(uri.length() > 0)) {
					currentTrack = item.getUri();
				}
				else {
					currentTrack = "";
				}
			}
		}
		// Empty stays empty, so callers can test the length and pick their own fallback.
		return currentTrack.length() > 0 ? this.getString(R.string.listening_to, currentTrack) : currentTrack;
	}

	/**
	 * For id 2, fills each section of the info dialog, hiding its heading, divider and text when
	 * the value is empty. For id 3, starts the background fetch that fills those values. The
	 * running task is kept in trackInfoTask, so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo &&
					(this.trackInfoView != null)) {
				TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title still shows a placeholder, while the other sections are
					// hidden entirely.
					if ((this.trackInfoTitle != null) &&
							(this.trackInfoTitle.length() > 0)) {
						textView.setText(this.trackInfoTitle);
					}
					else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) &&
						(this.trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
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
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) &&
						(this.trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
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
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) &&
						(this.trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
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
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null) &&
						(this.trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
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
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null) &&
						(this.trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// ScrollRunnable is posted rather than run directly, so it runs after the
						// dialog has laid out its description text.
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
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
			}
		}
		else if (id == 3) {
			AudioItem trackItem = this.pendingTrackItem;
			if (trackItem != null) {
				// Live streams are read from the stream URI by ItemLoadTask. Assets are read from
				// a file descriptor, and everything else by MetadataLoader from the URI.
				if (trackItem.getSourceType().isLiveStream()) {
					this.pendingTrackItem = trackItem;
					Audio58358_StreamInfoCallback streamInfoCallback =
							new Audio58358_StreamInfoCallback(this, trackItem);
					ItemLoadTask itemLoadTask = new ItemLoadTask(streamInfoCallback);
					this.trackInfoTask = itemLoadTask;
					itemLoadTask.execute(new String[] { trackItem.getUri() });
				}
				else {
					this.pendingTrackItem = trackItem;
					ItemInfoCallback trackInfoCallback =
							new ItemInfoCallback(this, trackItem);
					if (trackItem.isAsset()) {
						ReadMetadataTask readMetadataTask = new ReadMetadataTask(trackInfoCallback);
						this.trackInfoTask = readMetadataTask;
						try {
							// get asset descriptor
							String fileUri = trackItem.getUri();
							// An asset path is prefixed with the playlist folder when that is
							// non-empty. Example: folder "tracks" and URI "a.mp3" open
							// "tracks/a.mp3".
							String assetFolder = this.playlist != null ? this.playlist.getFolder() : null;
							if ((assetFolder != null) &&
									!"".equals(assetFolder)) {
								fileUri = assetFolder + "/" + fileUri;
							}
							readMetadataTask.execute(
									new AssetFileDescriptor[] { this.getAssets().openFd(fileUri) });
						}
						catch (IOException e) {
							// If openFd fails, the task and pending item are cleared and an error
							// runnable is posted, so the progress dialog does not stay up with no
							// fetch behind it.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackItem = null;
							// show error (no track info available)
							if (this.handler != null) {
								this.handler.post(
										new ShowErrorRunnable(this, trackItem));
							}
						}
					}
					else {
						MetadataLoader metadataLoader = new MetadataLoader(trackInfoCallback);
						this.trackInfoTask = metadataLoader;
						metadataLoader.execute(new String[] { trackItem.getUri() });
					}
				}
			}
			else {
				// With no pending item there is nothing to fetch, so a runnable is posted to
				// report that.
				if (this.handler != null) {
					this.handler.post(
							new ShowNoItemRunnable(this));
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Converts the row to a playlist index. Negative results are skipped.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			// set the player to play the selected track
			this.playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
	 * Previous and next go to the service only when it plays this playlist, and otherwise move the
	 * local index and redraw. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (this.audioService != null) {
					// set the service to the playlist from this activity
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// The extras repeat the player type that onStart binds with, 0, and the
					// current index.
					serviceIntent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra(
							"com.torvavel.templeprayers.extra.PLAYER_TYPE",
							0);
					this.startService(serviceIntent);
				}
				break;
			case R.id.pause:
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				}
				break;
			case R.id.prev:
				// set the player to go to the previous track
				if (this.isPlayingCurrentPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				}
				else if (this.playlist != null) {
					// skip to previous track
					this.playlist.previous();
					// Without the service, only the playlist's current index moves. The redraw
					// shows the new current row and nothing plays.
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				// set the player to go to the next track
				if (this.isPlayingCurrentPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				}
				else if (this.playlist != null) {
					// skip to next track
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// The decision uses the stored mode, so the toggle agrees with the menu check
				// marks.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setShuffleMode(PlaylistMode.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setShuffleMode(PlaylistMode.SEQUENTIAL,
							this.getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = this.getRepeatMode();
				// Each tap moves to the next mode and shows a toast naming it.
				switch (repeatMode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}
}
