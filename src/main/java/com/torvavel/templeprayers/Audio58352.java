/*
 * Shows a playlist as a list with play, pause, previous, next, shuffle and repeat controls, and
 * drives playback through a bound AudioService. onStart binds the service and registers three
 * receivers, for player broadcasts, ringtone results and playlist manager results; onStop saves an
 * expandable playlist, unbinds and unregisters them. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by Audio58352_PlaylistManager, with the
 * outcome arriving as a broadcast. Shuffle and repeat modes are stored in shared preferences and
 * applied to both the activity's playlist and the service's playlist. Context menu items are keyed
 * by group id, and each group is one action on the chosen row: ringtone setting, sharing, track
 * info, cache download or playback.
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

// Track list of the playlist with playback controls

public class Audio58352 extends SherlockListActivity implements View.OnClickListener {
	private static boolean verbose = true;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home-as-up for the
	 * "list" screen.
	 */
	private static HomeAsUpChecker    homeAsUpChecker = new HomeAsUpChecker();
	
	/**
	 * Registered in onStart only while null, and unregistered and cleared in onStop, so each start
	 * registers it once.
	 */
	private Audio58352_PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private PlaylistExpander   expandTask;
	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll view position.
	 */
	private View               trackInfoView;

	/**
	 * Scroll offset of the track info dialog, saved as "TrackInfoScrollY" and read back in
	 * onCreate with a default of 0.
	 */
	int          trackInfoScrollY;
	/**
	 * The track info values shown by dialog 2; each is saved in the instance state, and a null or
	 * empty value hides its heading, line and text in onPrepareDialog.
	 */
	String       trackInfoTitle;
	String       trackInfoAlbum;
	String       trackInfoArtist;
	String       trackInfoYear;
	String       trackInfoShoutcast;
	String       trackInfoDescription;
	/**
	 * Item whose info is being fetched; set before dialog 3 is shown, saved as "GettingTrackInfo"
	 * so a recreated activity knows a lookup was under way, and cleared on an asset read failure
	 * and in onDestroy.
	 */
	AudioItem    pendingTrack;
	
	/**
	 * The running track info lookup started by onPrepareDialog for dialog 3; cancelled and cleared
	 * in onDestroy.
	 */
	TrackInfoTask trackInfoLoader;
	
	/**
	 * True when the track type and file arrays mark the playlist as expandable; it selects loading
	 * through the playlist manager, saving in onStop and the interstitial call in onRestart.
	 */
	private boolean            playlistExpandable;
	/**
	 * True only when onCreate ran without saved state; refreshListAdapter uses it once to decide
	 * on auto-play and then clears it.
	 */
	boolean                    freshStart;
	
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean            retainingConfig;

	/**
	 * List view state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied only once.
	 */
	private Parcelable         listState;
	
	/**
	 * Refresh progress can be requested before the options menu exists; then refreshPending
	 * records the request and onCreateOptionsMenu shows the spinner once this item is found.
	 * needRefreshAction decides whether the refresh item stays in the menu at all.
	 */
	private MenuItem           refreshMenuItem;
	private boolean            refreshPending;
	private boolean            needRefreshAction;
	
	/**
	 * Whether the track info dialog is up; saved in the instance state and used in onCreate to
	 * choose the maximum playlist age.
	 */
	boolean                    showingTrackInfo;
	
	/**
	 * Added to each list position to get a playlist index, and subtracted again when scrolling to
	 * the current track.
	 */
	private int                playlistOffset;

	/**
	 * The activity's own playlist; isSamePlaylist against the service's playlist decides whether a
	 * control acts on the service or only on this list.
	 */
	Playlist                   playlist;
	
	CacheStore                 cacheStore;

	/**
	 * Looked up again by updateSeekBar on each call and cleared in onStop.
	 */
	SeekBar                    seekBar;
	TextView                   currentTimeView;
	private TextView           totalTimeView;
	private TextView           trackTitleView;
	
	private ImageView          backgroundImage;

	private ImageButton        playButton;
	private ImageButton        pauseButton;
	
	/**
	 * Last title passed to setTrackTitle; saved as "StatusText" and re-applied in onCreate.
	 */
	String                     statusText;

	/**
	 * Set by playerConnection when the bind completes; until then it is null and each use checks
	 * for that.
	 */
	AudioService                audioService;
	private Audio58352_AudioServiceReceiver audioServiceReceiver;
	boolean                     cacheServiceBound;
	
	/**
	 * When null, the cache actions of the context menu are sent as intents to AudioCacheService
	 * instead of being called directly.
	 */
	AudioCacheService           cacheService;
	private Audio58352_SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means the theme is not yet resolved; onCreate then fetches it from UiHelper.
	 */
	int                        themeId               = -1;

	/**
	 * Read again from PodcastPreferences on each onStart.
	 */
	StreamMode                 streamType            = StreamMode.STREAM;
	/**
	 * Created on first use by showStatus and then reused, so each status message sets the text of
	 * the same toast.
	 */
	private Toast              statusToast           = null;

	/**
	 * Binding is asynchronous: serviceBinding marks a bind in progress so onStart and playTrack do
	 * not bind twice, and onStop unbinds when either flag is set.
	 */
	boolean                    serviceBound          = false;
	private boolean            serviceBinding        = false;
	
	/**
	 * Feature switches that gate the context menu items and actions for ringtone, notification and
	 * alarm sounds.
	 */
	private boolean            ringtoneEnabled       = true;
	private boolean            notificationEnabled   = true;
	private boolean            alarmEnabled          = true;

	/**
	 * shareEnabled gates the share context item; shareProviderEnabled keeps or removes the share
	 * action in the options menu.
	 */
	private boolean            shareEnabled          = true;
	private boolean            shareProviderEnabled  = true;

	boolean                    timeHidden            = false;
	/**
	 * Posts track info follow-ups so they run after onPrepareDialog has returned.
	 */
	private final Handler      handler               = new Handler();

	/**
	 * -1 until onCreate reads the rotation of the default display.
	 */
	private int                displayRotation       = -1;

	private ServiceConnection  playerConnection      = new Audio58352_AudioServiceConnection(this);
	private ServiceConnection  cacheServiceConnection = new Audio58352_CacheServiceConnection(this);

	/**
	 * Drives the blinking current time through Audio58352_BlinkRunnable; startTimeBlink starts it
	 * and showCurrentTime stops it.
	 */
	ProgressTicker             progressTimer         = new ProgressTicker(new Audio58352_BlinkRunnable(this));
	                          
	/**
	 * Posted on the seek bar 1000 ms later by updateSeekBar while the service is playing.
	 */
	Runnable                   seekUpdater           = new Audio58352_ProgressUpdater(this);
	
	/**
	 * Builds the "listening to" text for an item. With title "T", album "A" and year "Y" the text
	 * is "T (A, Y)"; with only an artist "B" it is "T (B)". A shareable URI is appended after a
	 * space. With no title, the text is the URI alone, or empty. Only non-empty text is passed
	 * through the listening_to format.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String text = "";
		
		if (audioItem != null) {
			String name = audioItem.getTitle();
			
			if (name != null && name.length() > 0) {
				String album  = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year   = audioItem.getYear();
				
				boolean hasAlbum  = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear   = (year != null && year.length() > 0);
				
				// With album, artist and year all set the text is "T (A, B, Y)"; with only a year
				// it is "T (Y)".
				if (hasAlbum || hasArtist || hasYear) {
					String tempName = name;
					tempName += " (";
					if (hasAlbum) {
						tempName += album;
						if (hasArtist) {
							tempName += ", ";
							tempName += artist;
						}
						if (hasYear) {
							tempName += ", ";
							tempName += year;
						}
					} else if (hasArtist) {
						tempName += artist;
						if (hasYear) {
							tempName += ", ";
							tempName += year;
						}
					} else {
						tempName += year;
					}
					tempName += ")";
					name = tempName;
				}
				
				// The URI is added whether or not any metadata was found.
				if (audioItem.shouldShareUri()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += audioItem.getUri();
				}
			} else {
				String path = audioItem.getUri();
				if (path != null && path.length() > 0) {
					name = audioItem.getUri();
				} else {
					name = "";
				}
			}
			
			text += name;
		}
		
		// Empty text is returned unformatted, so callers can detect it and use the app title
		// instead.
		return text.length() > 0 ? getString(R.string.listening_to, text) : text;
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and for TYPE_RINGTONE a phone radio; the first failing check shows a toast and
	 * stops. Otherwise SetRingtoneService gets the item, the playlist folder and the type, and it
	 * reports back through the RINGTONE_SET and ERROR broadcasts that ringtoneReceiver listens
	 * for.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws for any type but the three RingtoneManager ones, and every
			// caller here passes one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into the
	 * existing one.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58352));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Scroll to the first visible item of the last run
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top   = prefs.getInt("listTop",   0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
			// Runs only on a fresh start once the service is known; if audioService is still null,
			// freshStart stays set and a later call retries. Track 0 plays when the service is
			// idle, or stopped while holding a different playlist; a stopped service already
			// holding this playlist is left alone.
			if (freshStart && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

				boolean shouldStartPlaying = audioService.isIdle()
					|| (audioService.isStopped() && !playlistPlaying);
				
				if (shouldStartPlaying) {
					playTrack(0);
				}
				
				freshStart = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImageView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The mode goes first to the activity's playlist, shuffling it when SHUFFLE, then to the
	 * service's playlist. That one is shuffled again only when there is no activity playlist or
	 * hasSameOrder reports a different order. The mode is stored as PLAYLIST_MODE in the
	 * "AudioActivity" preferences that getPlaylistMode reads, and a null or empty message shows no
	 * toast, as for the menu items.
	 */
	private void setShuffleMode(PlaylistMode mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist selectedPlaylist = null;
		if (audioService != null) {
			selectedPlaylist = audioService.getPlaylist();
		}
		
		if (selectedPlaylist != null) {
			selectedPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist == null || selectedPlaylist.hasSameOrder(playlist) == false) {
					selectedPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIcon(mode);
		
		SharedPreferences settings = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (statusMessage != null && statusMessage.length() > 0) {
			showStatus(statusMessage);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImageView != null) {
			switch (mode) {
				case OFF:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The service is updated before the activity's playlist; the mode is stored as REPEAT_MODE in
	 * the same preferences file that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIcon(mode);
		
		SharedPreferences settings = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (statusMessage != null && statusMessage.length() > 0) {
			showStatus(statusMessage);
		}
	}

	private void showStatus(String statusMessage) {
		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusMessage);
				statusToast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the service is playing and holds this playlist; otherwise
	 * the play button shows, so exactly one of the two is visible once both are found.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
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

	// True if the track has a downloaded copy in the audio cache
	boolean isTrackCached(String uri) {
		// With no cache service or an empty URI the result is false without touching the file
		// system.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * The current index is set before the item is read from the list adapter, so the index must
	 * lie within the adapter's range. The service then gets this playlist, syncs it, turns
	 * auto-resume off and is started with TRACK_INDEX.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the view makes updateSeekBar look it up again and set the title from the
			// service's now-playing text, which it does only while this field is null.
			trackTitleView = null;
			// Without a bound service the bind is requested and the connection callback takes
			// over; otherwise the seek bar is refreshed right away.
			if (serviceBound == false) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Called with a freshly loaded or expanded playlist. With no previous playlist in the service
	 * the new one is assigned directly. If the service holds a different object that is not the
	 * same playlist, the method returns and the service keeps its playlist. If it holds the
	 * activity's own playlist object, the index search is skipped but the player state is still
	 * copied.
	 */
	void mergePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// Before we assign new playlist, copy important stuff from old one.
			Playlist previousPlaylist = audioService.getPlaylist();
			if (previousPlaylist != null) {
				Playlist.prepare();
				if (previousPlaylist.isSameObject(playlist) == false) {
					if (previousPlaylist.isSamePlaylist(newPlaylist) == false) {
						return;
					}
					
					int index = previousPlaylist.getCurrentIndex();
					// A valid previous index that still points at the service's current item is
					// reused as is; for example, index 3 stays 3. Otherwise the current item is
					// searched in newPlaylist by equality and then by URI. If it is not found, the
					// index is -1 and the new playlist's index is not set.
					if (index == -1 || !AudioItem.isSame(previousPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Check the current track to see if it's still in the updated playlist
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null) {
							index = newPlaylist.indexOf(currentAudioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The new playlist takes on the service's current player state before replacing
				// the old one.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}		
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
	    	case RingtoneManager.TYPE_RINGTONE:
	    		label = getString(R.string.ringtone);
	    		break;
	    	case RingtoneManager.TYPE_NOTIFICATION:
	    		label = getString(R.string.notification_sound);
	    		break;
	    	case RingtoneManager.TYPE_ALARM:
	    		label = getString(R.string.alarm_sound);
	    		break;
	    	default:
	    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	// Stops the blinking of the current time and leaves it visible
	void showCurrentTime() {
		// Nothing changes when currentTimeView has not been looked up yet.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Makes the current time blink while playback is paused
	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Puts the bar and the current time back to the start, 0 and "0:00".
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTimeText("0:00");
	}

	/**
	 * statusText is stored even when the view is missing, so the instance state keeps the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Unlike the builder in onCreate, this one gets no resource arrays; their ids travel in the
	 * intent, and the local playlist shadows the field, which stays unchanged here. The playlist
	 * is handed over through the manager's static setter before the EXPAND request, and the result
	 * is saved to Audio58352_playlist.json and announced by a PLAYLIST_EXPANDED broadcast.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.torvavel.templeprayers.Audio58352.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio58352_PlaylistManager.class);

		Playlist playlist
			= new PlaylistExpander(this)
				.setPath("Audio58352/playlist_451025_492409_58352")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (playlist != null) {
			Audio58352_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID",        R.array.Audio58352_track_files);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID",       R.array.Audio58352_track_titles);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58352_track_descriptions);
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio58352_track_types);

			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58352_playlist.json");
			expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The stored name is parsed with valueOf, so the preference must hold an exact constant name;
	 * a missing key gives OFF. The playlist, service and OFF fallbacks apply only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode rm = null;
		SharedPreferences settings = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			rm = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (rm == null) {
			if (playlist != null) {
				rm = playlist.getRepeatMode();
			} else if (audioService != null) {
				rm = audioService.getRepeatMode();
			} else {
				rm = RepeatMode.OFF;
			}
		}
		
		return rm;
	}

	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default for a missing
	 * key.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode pm = null;

		SharedPreferences settings = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			pm = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (pm == null) {
			if (playlist != null) {
				pm = playlist.getPlaylistMode();
			} else if (audioService != null) {
				pm = audioService.getPlaylistMode();
			} else {
				pm = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return pm;
	}

	/**
	 * Stores the first visible row and its top offset, for example row 12 scrolled 30 px up gives
	 * listIndex 12 and listTop -30. An empty list gives offset 0. getPreferences is this
	 * activity's own file, separate from the shared "AudioActivity" settings.
	 */
	private void savePlaybackPosition() {
		int  index = getListView().getFirstVisiblePosition();
		View v     = getListView().getChildAt(0);
		int  top   = (v == null) ? 0 : v.getTop();
		
		// Save the audio list index and position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop",   top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service's playlist is the same playlist as this one, whether or not it is
	 * actually playing.
	 */
	final boolean isPlayingPlaylist() {
		boolean isCurrentPlaylist = false;
		
		if (audioService != null && playlist != null) {
			isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		
		return isCurrentPlaylist;
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasCellularPhone() {
		boolean isPhone = false;
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm == null) {
			isPhone = true;
		} else {
			int phoneType = tm.getPhoneType();
			if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
				isPhone = true;
			}
		}
		
		return isPhone;
	}

	/**
	 * When the service has a track, its now-playing text is used, unless it equals the no_track
	 * string, followed by the URI if the item shares it. This applies even when the service plays
	 * another playlist. Otherwise the activity playlist's current item is labelled by
	 * buildTrackLabel, and empty text falls back to "listening to" the app title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && nowPlaying.equals(getString(R.string.no_track)) == false) {
				shareText += (getString(R.string.listening_to, nowPlaying));
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.shouldShareUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText += getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * Without the menu item yet, the request is only recorded and onCreateOptionsMenu shows the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * The bar is enabled only when the service holds this playlist. Its maximum is the duration,
	 * and a position or duration of -1 shows as 0 and "0:00". While playing, seekUpdater is posted
	 * 1000 ms later, and the change listener and the play and pause buttons are refreshed on each
	 * call.
	 */
	final void updateSeekBar() {
		// Assign listeners to seekbar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTimeText(TimeFormatter.format(total));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static setter, so it must be set before the SAVE
	 * request starts; the file name matches the one used for loading and expanding.
	 */
	final void savePlaylist() {
		// Save playlist to storage
		
		Intent saveAudioIntent = new Intent("com.torvavel.templeprayers.Audio58352.PlaylistManager.action.SAVE",
				null, this, Audio58352_PlaylistManager.class);

		saveAudioIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58352_playlist.json");
		Audio58352_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveAudioIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The interstitial hook runs before the default back handling finishes the activity.
		InterstitialAds.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play sends the playlist's current index, or 0 without a playlist, with PLAYER_TYPE
			// 0.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
					// Tell the service to start playing.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", index);
					intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Tell the service to pause.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					// Tell the service to stop playing.
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// When the service holds this playlist the step is sent to it; otherwise only the
				// local current index moves and the rows are redrawn, without starting playback.
				if (isPlayingPlaylist()) {
					// Tell the service to skip back a track
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				// Tell the service to skip to next track
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each with a status toast.
				PlaylistMode mode = getPlaylistMode();
				
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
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

	/**
	 * The item id holds the list row set in onCreateContextMenu and the group id the action;
	 * playlistOffset turns the row into a playlist index. Unknown groups return the default
	 * handler's result directly, skipping handled = true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		if (item.getItemId() == AdapterView.INVALID_POSITION) {
			handled = super.onContextItemSelected(item);
		} else {
			int selectedIndex = playlistOffset + item.getItemId();
			
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // notification sound
					if (notificationEnabled) {
						setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm sound
					if (alarmEnabled) {
						setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					// The text is built as in createShareIntent's playlist fallback, with the app
					// title when the label is empty.
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(selectedIndex);
							if (audioItem != null) {
								String shareText = buildTrackLabel(audioItem);
								
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
								}

								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// The lookup itself starts in onPrepareDialog for dialog 3, which reads
				// pendingTrack.
				case 6: // track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							audioItem.getSourceType().isLiveStream();
							pendingTrack = audioItem;
							showDialog(3);
						}
					}
					break;
				// Live streams and items that are not cacheable are ignored. Groups 11 and 12
				// differ only in the last download argument and the AUTOPLAY extra, true here and
				// false in 12.
				case 11: // download, then play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12: // download only
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				// Cancelling needs the cache service object; with none, nothing is sent.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // play
					playTrack(selectedIndex);
					break;
				case 15:
					playTrack(selectedIndex);
					break;
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds.
				case 16: // pause
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// Resets the saved progress of the row to 0; when the row is the service's current
				// track, playback also seeks to 0. The rows are redrawn only when something was
				// reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean refresh;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getEntry(selectedIndex), 0);
							}
							refresh = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getEntry(selectedIndex), 0);
							refresh = true;
						} else {
							refresh = false;
						}
						if (refresh) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // delete cached file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.delete(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.torvavel.templeprayers.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// Inflate the music control panel.
		
		ViewStub musicControlStub = (ViewStub)findViewById(R.id.music_controls);

		// NO_ID keeps the inflated layout's own ids, so the controls are found by their ids below.
		if (musicControlStub != null) {
			musicControlStub.setLayoutResource(R.layout.music_controls);
			musicControlStub.setInflatedId(View.NO_ID);
			View musicControlView = musicControlStub.inflate();
			if (musicControlView == null) {
				musicControlStub.setVisibility(View.GONE);
			} else {
				TextView track_title = (TextView)musicControlView.findViewById(R.id.track_title);
				if (track_title != null) {
					// parseColor throws IllegalArgumentException for a malformed string; the title
					// then keeps its layout colour.
					try {
						track_title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Bad theme color is ignored
					}
				}
			}
		}
		
		// This activity is the click listener for all six controls, dispatched by view id in
		// onClick.
		if (playButton == null) {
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

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			UiHelper.configureActionBar(bar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, bar, themeId);
		}
		
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio58352_background_image);
		}
		
		boolean pendingTrackInfo = false;
		
		// A saved pendingTrack means a lookup was under way; that, like a showing dialog, later
		// forces a maximum playlist age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				pendingTrackInfo = true;
			}
			
			trackInfoTitle       = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum       = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist      = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear        = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast   = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText); 
			}
			
			refreshPending         = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction      = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable     = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Any saved state, even a nearly empty one, marks the start as not fresh, so no auto-play
		// happens.
		freshStart = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is requested with a LOAD and arrives
		// through playlistReceiver, while a fixed one is built from the resource arrays and shown
		// at once. When the manager is busy, its result arrives the same way; the flags are
		// recomputed only without saved state, because saved state already restored them.
		if (Audio58352_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio58352_track_types, R.array.Audio58352_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				long maxAgeMillis;
				
				if (showingTrackInfo == false && pendingTrackInfo == false) {
					// A saved playlist up to one day old is accepted: DAY_IN_MILLIS = 86,400,000
					// ms. While track info is showing or
					// loading, the maximum age passed is 0 instead.
					maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				} else {
					maxAgeMillis = 0;
				}
				
				Intent loadAudioIntent = new Intent("com.torvavel.templeprayers.Audio58352.PlaylistManager.action.LOAD",
						null, this, Audio58352_PlaylistManager.class);
				loadAudioIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", "Audio58352_playlist.json");
				loadAudioIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(loadAudioIntent);
			} else {
				playlist
					= new PlaylistExpander(this)
						.setPath("Audio58352/playlist_451025_492409_58352")
						.setResources(this,
								R.array.Audio58352_track_files,
								R.array.Audio58352_track_titles,
								R.array.Audio58352_track_descriptions,
								R.array.Audio58352_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				refreshListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio58352_track_types, R.array.Audio58352_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio58352_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAds.onCreate();
		ActivityHelper.register(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The list row, not the playlist index, becomes the item id, because onContextItemSelected
		// adds playlistOffset itself.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int selectedIndex = playlistOffset + info.position;
		
		// An invalid index adds no items; the track info item appears only for a non-null item,
		// and the ringtone item also needs a phone radio.
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem audioItem = playlist.getItem(selectedIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasCellularPhone()) {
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

	/**
	 * Ids 0, 2 and 3 are the about, track info and lookup progress dialogs. A managed dialog is
	 * created once and then prepared on each show, which is why onPrepareDialog starts the lookup.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			case 0: // about
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2: // track info
				LayoutInflater inflater = LayoutInflater.from(this);
				
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
				
				break;

			case 3: // getting track info
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				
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

		// The provider gets the share intent as it stands when the menu is created.
		if (shareProviderEnabled) {
			MenuItem shareActionMenuItem = menu.findItem(R.id.share);
			if (shareActionMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareActionMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when the playlist needs it, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Stops any running lookup and releases the background image's drawables.
		InterstitialAds.onDestroy(this);
		super.onDestroy();

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		pendingTrack = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index, possible only with a negative offset, is not played.
		int index = playlistOffset + position;
		
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					// Tell the service to stop playing.
					startService(new Intent(audioService.getStopAction(), null, Audio58352.this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			// The shuffle items leave handled false, so UiHelper and the default handler still see
			// them; the repeat items count as handled only with a playlist.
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

			// Scrolls only when the service has a track from this playlist; otherwise a toast says
			// there is no current track.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// Scrolls to the row of the track the service has loaded from this playlist.
					if (service != null && service.hasTrack() && isPlayingPlaylist()) {
						getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
						handled = true;
						break;
					}
				}
				
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				handled = false;
				break;
		}

		return handled
			|| UiHelper.handleMenuItem(this, item)
			|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InterstitialAds.onPause(this);
		super.onPause();

		// The list position is saved each time the activity leaves the foreground, so
		// refreshListAdapter can restore it later.
		savePlaybackPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections is shown only when its value is non-empty and hidden along
		// with its heading and line otherwise; the title falls back to the track_has_no_title
		// string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted so that it runs after the text has been
							// laid out.
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingTrack;
			if (audioItem != null) {
				if (audioItem.getSourceType().isLiveStream()) {
					pendingTrack = audioItem;
					Audio58352_StreamInfoCallback shoutcastQuery = new Audio58352_StreamInfoCallback(this, audioItem);
					ItemLoadTask shoutcastTask = new ItemLoadTask(shoutcastQuery);
					trackInfoLoader = shoutcastTask;
					shoutcastTask.execute(new String[] { audioItem.getUri() });
				} else {
					pendingTrack = audioItem;
					GetMediaInfo mi = new GetMediaInfo(this, audioItem);
					
					if (audioItem.isAsset()) {
						ReadMetadataTask assetTask = new ReadMetadataTask(mi);
						trackInfoLoader = assetTask;
						try {
							String path = audioItem.getUri();
							
							// Asset paths are relative to the playlist folder. For example, folder
							// "audio" and URI "a.mp3" open "audio/a.mp3"; an empty folder, or no
							// playlist yet on a restored page, leaves the URI unchanged.
							String prefix = playlist != null ? playlist.getFolder() : null;
							if (prefix != null && !"".equals(prefix)) {
								path = prefix + "/" + path;
							}
							
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoLoader = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoAction(this, audioItem));
							}
						}
					} else {
						MetadataLoader mediaTask = new MetadataLoader(mi);
						trackInfoLoader = mediaTask;
						mediaTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else if (handler != null) {
				// Error, pending track was lost.
				handler.post(new TrackInfoLostRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;

		// Shuffle mode submenu
		
		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int subId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem selectedItem = subMenu.findItem(subId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		// Repeat mode submenu
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int subId;
				RepeatMode mode = getRepeatMode();
				
				switch (mode) {
					case OFF:
						subId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						subId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subId = R.id.repeat_mode_all;
						break;
					default:
						subId = R.id.repeat_mode_off;
						break;
				}
				
				MenuItem selectedItem = subMenu.findItem(subId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The interstitial restart hook runs only for an expandable playlist.
		if (playlistExpandable) {
			InterstitialAds.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		
		InterstitialAds.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (pendingTrack != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is saved only while the info dialog shows; otherwise the key is absent
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle",       trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum",       trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist",      trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear",        trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast",   trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAds.onStart(this);
		
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getPlaybackMode(this);

		// Binds with the START action and PLAYER_TYPE 0 unless a bind is done or pending.
		if (serviceBound == false && serviceBinding == false) {
			serviceBinding = true;
			Intent intent = new Intent("com.torvavel.templeprayers.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while null, so an onStart without a matching onStop
		// does not register it twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
			filter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio58352_AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio58352_SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(    "com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(    "com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(    "com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(    "com.torvavel.templeprayers.Audio58352.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio58352_PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filter);
	    	}
		}
		
		// Until the service binds, audioService is null and the seek bar stays disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saving is skipped while the manager is already saving or expanding.
		if (playlistExpandable) {
			if (Audio58352_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}

		if (expandTask != null) {
			expandTask.cancel();
			expandTask = null;
		}
		
		// Unbinding happens for both a finished and a pending bind, and both flags are cleared so
		// the next onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The views are cleared so they are looked up again after a restart, and the refresh
		// spinner is removed.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		InterstitialAds.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
