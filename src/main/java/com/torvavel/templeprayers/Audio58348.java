package com.torvavel.templeprayers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio58348 extends SherlockListActivity implements
        View.OnClickListener
{
    /**
     * Static, so all instances share it; onCreate asks it whether the action bar should show
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
    
    /**
     * The player type that has been set in the preferences.
     */
    StreamMode playbackType                            = StreamMode.STREAM;

    /**
     * Player service reference. Every use here is guarded by a null check, either directly or
     * through isPlayingPlaylist, and onDestroy clears it, so code that reads it must expect null
     * before binding and after destruction.
     */
    AudioService audioService;
    /**
     * The same connection object is passed to bindService in onStart and playTrack and to
     * unbindService in onStop; unbinding needs the very object that was bound.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection(this);
    /**
     * Set as soon as bindService is called and cleared only in onStop. Together with serviceBound
     * it stops onStart from binding a second time, and it lets onStop unbind a connection that has
     * not finished connecting yet.
     */
    private boolean bindRequested;

    /**
     * Cache service reference. When it is null, the remove-offline and download menu actions fall
     * back to starting AudioCacheService with an intent, while cancel-download and the cache part
     * of reset-position are skipped.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new Audio58348_CacheServiceConnection(this);
    boolean audioCacheBound;

    /**
     * Each receiver is created and registered in onStart only when its field is null, then
     * unregistered and nulled in onStop, so each one is registered at most once per start.
     */
    private Audio58348_AudioServiceReceiver audioServiceReceiver;
    private Audio58348_PlaylistManagerReceiver playlistManagerReceiver;
    private Audio58348_SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Looked up again on every updatePlaybackUi call and nulled in onStop, so a reference kept
     * across a stop is never reused.
     */
    SeekBar seekbar;
    TextView currentTime;
    private TextView totalTime;
    private TextView trackTitle;
    /**
     * Last text given to setTrackTitle. It is written even when the title view is missing, saved
     * in the instance bundle, and pushed back into the title in onCreate.
     */
    String statusText;

    ProgressTicker progressTicker     = new ProgressTicker(new ProgressIndicatorBlinker(this));
    /**
     * Posted on the seek bar one second after updatePlaybackUi finds the service playing, giving
     * the position display its first sync.
     */
    Runnable positionUpdater          = new SeekBarUpdater(this);

    private ImageView backgroundImage;
    
    private ImageButton pauseButton;
    private ImageButton playButton;

    /**
     * Managed-dialog ids. DIALOG_GETTING_TRACK_INFO shows an indeterminate spinner while
     * onPrepareDialog starts a metadata loader, and DIALOG_TRACK_INFO shows the loaded fields.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and kept so onPrepareDialog can fill its
     * children and onSaveInstanceState can read the scroll offset; both check it for null first.
     */
    private View trackInfoView;
    /**
     * Track-info values shown by onPrepareDialog. An empty or null value hides that row's heading,
     * separator line and text, and an empty title shows a placeholder instead. All six are saved
     * in the bundle and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState captures it only while
     * the dialog shows, OK resets it to 0, and cancelling the dialog leaves it as it was.
     */
    int trackInfoScrollY;
    
    /**
     * The running metadata loader, if any. The spinner dialog's cancel listener and onDestroy both
     * cancel it and set it back to null.
     */
    TrackInfoTask trackInfoTask;
    private CacheSyncTask cacheSyncTask;
    /**
     * Item whose track info is being fetched. It is saved in the bundle so a pending request
     * survives recreation, and it is cleared when either dialog is dismissed or cancelled, or when
     * an asset cannot be opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * True while the track-info dialog is up. Together with a pending item it makes onCreate ask
     * the playlist manager for a zero maximum age.
     */
    boolean showingTrackInfo;
    AutoStartTask autoStartTask;

    /**
     * Each flag gates both adding its entry in onCreateContextMenu and acting on it in
     * onContextItemSelected; the ringtone entry also needs telephony.
     */
    private boolean enableRingtone                     = true;
    private boolean enableNotificationSound            = true;
    private boolean enableAlarmSound                   = true;
    private boolean enableShare                        = true;

    // Context menu groups
    private static final int CONTEXT_GROUP_RINGTONE            = 1;
    /**
     * Group ids tell onContextItemSelected which action was picked, while every item's id carries
     * the list row, so one switch on the group is enough to dispatch.
     */
    private static final int CONTEXT_GROUP_NOTIFICATION_SOUND  = 2;
    private static final int CONTEXT_GROUP_ALARM_SOUND         = 3;
    private static final int CONTEXT_GROUP_SHARE               = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO          = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_PLAYBACK   = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD_ONLY       = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD     = 13;
    private static final int CONTEXT_GROUP_PLAYBACK_NOW        = 14;
    private static final int CONTEXT_GROUP_ALL_PLAYBACK_NOW    = 15;
    private static final int CONTEXT_GROUP_PAUSE_SELECTED      = 16;
    private static final int CONTEXT_GROUP_FORCE_STOP_SELECTED = 17;
    private static final int CONTEXT_GROUP_RESET_POSITION      = 18;
    private static final int CONTEXT_GROUP_REMOVE_OFFLINE      = 19;
    
    /**
     * The two mode keys live in the shared preferences file
     * "com.torvavel.templeprayers.AudioActivity". The list and player keys below live in this
     * activity's own getPreferences file. Moving a key changes which file its readers must open.
     */
    private static final String PREF_PLAYLIST_MODE     = "PLAYLIST_MODE";
    /**
     * Both mode values are stored as enum names and read back with valueOf, so renaming a
     * PlaylistMode or RepeatMode constant leaves older stored names unreadable.
     */
    private static final String PREF_REPEAT_MODE       = "REPEAT_MODE";
    private static final String PREF_LIST_INDEX        = "listIndex";
    private static final String PREF_LIST_TOP          = "listTop";
    private static final String PREF_STATE             = "playerState";
    private static final String PREF_CURRENT_TRACK     = "currentTrack";
    
    /**
     * Keys shared by onSaveInstanceState and the restore paths in onCreate and
     * onRestoreInstanceState; a key changed on only one side silently loses that value on
     * recreation.
     */
    private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_LIST_STATE      = "listState";
    private static final String BUNDLE_START_PROGRESS  = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH    = "NeedRefreshAction";
    private static final String BUNDLE_EXPANDABLE      = "PlaylistIsExpandable";
    private static final String BUNDLE_STATUS_TEXT     = "StatusText";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    /**
     * One file name is passed to the playlist manager for load, expand and save, so all three act
     * on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio58348_playlist.json";

    /**
     * Decides whether playTrack binds or only refreshes the UI, and whether onStart binds again;
     * onStop resets it. It is package-private, so other classes in the package can set it.
     */
    boolean serviceBound = false;
    
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState, applied once in onResume
     * and then nulled, so a later resume does not jump the list back.
     */
    private Parcelable savedListState;
    private boolean retainingInstance;
    
    /**
     * When true the options menu keeps the refresh item, which then hosts the progress spinner;
     * when false the refresh item is removed and refreshMenuItem stays null.
     */
    private boolean needRefresh;
    /**
     * Whether the track resources can be expanded by the playlist manager. It decides the loading
     * path in onCreate, saving in onStop and the ad call in onRestart, and it survives recreation
     * through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * True only after a fresh creation. updateList uses it to auto-start track 0 once and then
     * clears it.
     */
    boolean initialLoad;
    
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * replays it, and the bundle keeps it across recreation.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    
    /**
     * -1 means not yet resolved; onCreate resolves it once from UiHelper and later calls reuse the
     * stored id.
     */
    int themeId = -1;

    private int displayRotation = -1;
    private boolean showShareAction = true;
    /**
     * The playlist shown in the list. Within this class it is assigned only in onCreate's
     * packaged-resource path; every other use checks it for null first.
     */
    Playlist playlist;
    
    /**
     * Created lazily by showToast and reused for every message, so successive mode toasts update
     * one toast object rather than creating a new one each time.
     */
    private Toast statusToast = null;
    private final Handler handler = new Handler();
    
    /**
     * Offset between list rows and playlist positions. It is added to a row when a row is clicked
     * or long-pressed and subtracted when scrolling to the current track. Nothing in this class
     * changes it from 0, so rows and positions coincide.
     */
    private int itemIndexOffset = 0;
    
    boolean timeHidden = false;
    
    /**
     * Builds the share text for one item. It starts with the title, then adds album, artist and
     * year in that order inside parentheses, joined by ", " and skipping empty ones, then adds the
     * URI when shouldShareUri is true. Example: title "T", album "A", no artist and year "Y" give
     * "T (A, Y)". Without a title the URI alone is used and is not appended again. A non-empty
     * result is wrapped in the listening_to string.
     */
    private String buildTrackLabel(AudioItem item) {
        String message;

        if (item == null) {
            message = "";
        } else {
            String title = item.getTitle();
            // A null or empty title falls back to the raw URI; if the URI is missing too, the
            // label ends up empty.
            if (title == null || title.length() <= 0) {
                String itemFilename = item.getUri();
                if (itemFilename == null || itemFilename.length() <= 0) {
                    message = "";
                } else {
                    message = item.getUri();
                }
            } else {
                message = item.getTitle();
                
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                // Parentheses appear only when at least one of album, artist or year has text, so
                // a bare title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    message = message + " (";
                    
                    if (hasAlbum) {
                        message = message + album;
                        if (hasArtist) {
                            message = message + ", " + artist;
                        }
                        if (hasYear) {
                            message = message + ", " + year;
                        }
                    } else if (hasArtist) {
                        message = message + artist;
                        if (hasYear) {
                            message = message + ", " + year;
                        }
                    } else if (hasYear) {
                        message = message + year;
                    }
                    
                    message = message + ")";
                }
                
                if (item.shouldShareUri()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + item.getUri();
                }
            }
          }
        
        // An empty label stays empty, so callers fall back to the app title.
        if (message.length() > 0) {
            message = getString(R.string.listening_to, message);
        }
        
        return message;
    }
    
    private static boolean defaultFlag = true;
    /**
     * Checks, in this order, that external storage is mounted, that there is a playlist, that the
     * position is valid, that the item is not a live stream, and that telephony exists for the
     * ringtone type. Each failed check shows a long toast instead. On success SetRingtoneService
     * gets the item, the playlist folder and the RingtoneManager type; onStart registers a
     * receiver for that service's RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        // getRingtoneTypeName accepts only the three RingtoneManager types and
                        // throws IllegalArgumentException for any other value, so callers must
                        // pass one of them.
                        String typeName = getRingtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the playlist to the list, reusing an existing adapter by giving it the new playlist,
     * then restores the saved scroll position and, on the first load of a fresh activity, may
     * start playback. A null listView does nothing at all and leaves initialLoad set.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            // If there is no existing adapter
            if (getListAdapter() == null) {
                // Create a new adapter
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58348));
            } else {
                // Else update the existing adapter
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter(); 
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
    
            // The row index and pixel offset come from saveListPosition; when nothing is stored
            // yet, the list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restore the last scroll position.
                int index = prefs.getInt(PREF_LIST_INDEX, 0);
                int top = prefs.getInt(PREF_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Auto-start happens when the service is idle, or when it is stopped while holding a
            // different playlist; a stopped service already holding this playlist is left alone.
            // initialLoad stays true until both the playlist and the service exist, so a later
            // updateList call can still start playback.
            if (initialLoad && playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean serviceHasPlaylist = playlist.isSamePlaylist(currentPlaylist);
                if (audioService.isIdle()
                        || (audioService.isStopped() && !serviceHasPlaylist)) {
                    // Auto-start playback.
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
        if (image != null) {
            switch (mode) {
            case SEQUENTIAL:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies the mode to the local playlist and to the service's playlist, reshuffling on
     * SHUFFLE, then updates the icon, stores the mode name in the shared AudioActivity
     * preferences, and shows a toast for a non-empty message. Menu choices pass null, so they
     * change the mode without a toast.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The local playlist is reshuffled on every switch to SHUFFLE, even when it is
                // already in shuffle mode.
                playlist.shuffle();
            }
        }
        
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Without a local playlist, the service playlist is always reshuffled. With one,
                // it is reshuffled only when hasSameOrder reports false, so a service playlist
                // already sharing the local order is not shuffled a second time.
                boolean hasChanged = playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true;
                if (hasChanged) {
                    currentPlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(mode);

        // The mode is stored by name; getPlaylistMode reads it back with valueOf, and
        // onPrepareOptionsMenu uses that to check the matching submenu choice.
        SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (mode) {
            case OFF:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;          
            }
        }
    }
    
    /**
     * Unlike shuffle, only the mode is set here, with no reordering. The service is updated first,
     * then the local playlist, then the icon and the stored preference, and finally the optional
     * toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored. The toast is created with empty text on first use, and
     * only its text changes afterwards.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    
    /**
     * Shows pause only when the service reports playing and also holds this screen's playlist;
     * otherwise play is shown, so audio from another playlist leaves this screen offering play.
     * Both buttons are looked up lazily and cached in fields.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);   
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
     * Tells whether the given track has a cached file on disk.
     */
    boolean isTrackCached(String uri) {
        // False when there is no cache service or the URI is null or empty; otherwise the answer
        // is whether a file exists at the path the cache service maps the URI to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Looks the view up once and caches it; a missing view is skipped without error.
     */
    private void setTotalTime(String time) {
        if (totalTime == null) {
            totalTime = (TextView)findViewById(R.id.time_total);
        }
        if (totalTime != null) {
            totalTime.setText(time);
        }
    }

    /**
     * Gives the localised name of a RingtoneManager type for failure toasts; any other int throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
    /**
     * Starts playback, if not already playing, for the selected playlist item.
     * @param position the playlist position of the item to start playing.
     */
    private void playTrack(int position) {
        // The local current index moves first, so the playlist reaches the service already
        // pointing at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        // The adapter's item at this position decides whether anything starts; with a null item or
        // no service, the call does nothing beyond moving the local index.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                // The playlist is handed over and synced before the play intent, so the
                // TRACK_INDEX extra refers to positions in this playlist.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                
                // Start playing
                Intent intent = new Intent(
                        audioService.getPlayAction(), null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX", position);
                startService(intent);
                
                // Update UI
                trackTitle = null;
                // When not yet bound, the play intent doubles as the bind intent; bindRequested
                // keeps onStart from binding again and lets onStop unbind.
                if (!serviceBound) {
                    // Not bound to the service yet, bind to it now.
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the playback service, keeping the
     * service's current track selected where possible.
     */
    void syncServicePlaylist(Playlist remotePlaylist) {
        // Does nothing unless both the service and the incoming playlist exist. When the service
        // has no playlist yet, the incoming one is simply handed over and synced.
        if (audioService != null && remotePlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service already holds the local playlist object, the incoming one is
                // adopted without matching any index. Otherwise the service must hold the same
                // logical playlist as the incoming one, or the method returns without touching the
                // service.
                if (!servicePlaylist.isSameObject(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(remotePlaylist)) {
                        return;
                    }
                    // The service's stored index is kept if it still points at the service's
                    // current item; if not, the item is searched with indexOf and then by URI.
                    // Example: the service index is 3 but its current item sits at position 5 of
                    // the incoming list, so 5 is used.
                    int lastTrackIndex = servicePlaylist.getCurrentIndex();
                    if (lastTrackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(lastTrackIndex), audioService.getCurrentItem())) {
                        // The current track has changed, find it in the new playlist.
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            lastTrackIndex = remotePlaylist.indexOf(item);
                            if (lastTrackIndex == -1) {
                                // Current track isn't in the playlist, try locating it by its URI
                                lastTrackIndex = remotePlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            lastTrackIndex = -1;
                        }
                    }
                    // An index of -1 or an out-of-range index leaves the incoming playlist's own
                    // current index unchanged.
                    if (remotePlaylist.isValidIndex(lastTrackIndex)) {
                        remotePlaylist.setCurrentIndex(lastTrackIndex);
                    }
                }
                // The player state is copied on both the adopt and the matched paths, whenever the
                // service had a playlist.
                remotePlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(remotePlaylist);
            audioService.syncPlaylist();
        }
    }
    
    /**
     * Looks the view up once and caches it; onStop does not clear this cache, unlike trackTitle.
     */
    void setCurrentTime(String time) {
        if (currentTime == null) {
            currentTime = (TextView)findViewById(R.id.time_current);
        }
        if (currentTime != null) {
            currentTime.setText(time);
        }
    }

    /**
     * Stores the text in statusText even when the view is missing, so it is still saved to the
     * bundle and restored in onCreate.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    /**
     * Creates an intent to expand the playlist in a service,
     * and starts the service.
     */
    final void expandPlaylist() {
        // The intent names the manager class explicitly. The playlist itself goes through the
        // static setCurrentPlaylist rather than the intent, and is set just before startService is
        // called.
        Intent expandIntent = new Intent("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio58348_PlaylistManager.class);

        // Build the playlist to be expanded.
        PlaylistExpander expander = new PlaylistExpander(this);
        // This builder gets no resource arrays; their ids travel as extras below, while the stored
        // shuffle and repeat modes and the owner class name are applied here.
        Playlist playlist = expander.setPath("Audio58348/playlist_451025_492409_58348")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Audio58348_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58348_track_files);
            expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58348_track_titles);
            expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58348_track_descriptions);
            expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58348_track_types);
            expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expandIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
    
            // Show the indeterminate progress spinner in the option menu while playlist loads
            showProgressIndicator();
        } else {
            // When the builder yields null, a toast is shown and the list is rebuilt from whatever
            // playlist the field already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Reads the stored name from the shared AudioActivity preferences, defaulting to OFF when
     * absent; a stored "ONE_TRACK" yields ONE_TRACK. valueOf never returns null, so the playlist,
     * service and OFF fallbacks run only when the preferences object is null, and a stored name
     * that matches no constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * Same lookup as getRepeatMode with SEQUENTIAL as the default. It is used by the shuffle box,
     * the menu check marks and both playlist builders, so they always agree with the stored value.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        SharedPreferences prefs = getSharedPreferences("com.torvavel.templeprayers.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeName);
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }
    
    /**
     * Stores the first visible row and the pixel offset of its top edge, so updateList can bring
     * back the exact scroll. Example: row 12 scrolled 30 px above the list's top gives index 12
     * and top -30.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // With no child views, as in an empty list, the offset is 0.
        int listTop = view == null ? 0 : view.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_LIST_INDEX, listIndex);
                editor.putInt(PREF_LIST_TOP, listTop);
                if (playlist != null) {
                    editor.putString(PREF_STATE, playlist.getPlayerState().name());
                    editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service holds the same logical playlist as this screen, whether or not audio
     * is actually playing; false when either one is null.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = false;

        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        
        return playing;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports false.
     */
    private boolean hasTelephony() {
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the share text in this order: the service's now-playing text plus a shareable URI when
     * the service has a track, then the local current item through buildTrackLabel, then a
     * listening-to line with the app title. The result is always non-empty plain text for
     * ACTION_SEND.
     */
    private Intent createShareIntent() {
        String message = "";
        
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // The service's no_track text counts as no title, so it never ends up inside the
            // listening-to message.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = buildTrackLabel(item);
        }
        
        if (message.length() == 0) {
            message = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        
        return intent;
    }
    
    /**
     * Swaps the refresh item's action view for an indeterminate spinner. If the menu is not built
     * yet, the request is kept in progressPending and replayed from onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }      
    }

    /**
     * Restores the refresh item's normal look and always clears any deferred request, even when no
     * menu exists.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Refreshes the seek bar, times, title and play/pause buttons from the service. The seek bar
     * is disabled when there is no service or the service holds another playlist, and in that case
     * the buttons are not touched here. A new seek listener is attached on each call.
     */
    final void updatePlaybackUi() {
        // Fetched again on every call because onStop nulls the field.
        seekbar = (SeekBar)findViewById(R.id.seekbar);
        if (seekbar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekbar.setEnabled(false);
            } else {
                seekbar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekbar.setMax(audioService.getDuration());
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position or duration of -1 is shown as 0:00 and, for the position, as seek
                    // bar progress 0.
                    if (position != -1) {
                        seekbar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekbar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Initial sync
                        seekbar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekbar.setProgress(0);
                }
                // The listener is replaced on each refresh, so only one ProgressSeekListener is
                // ever attached.
                seekbar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Like expandPlaylist, only the file name travels in the intent; the playlist is set through
     * the static setCurrentPlaylist immediately before startService.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.SAVE",
                null,
                this,
                Audio58348_PlaylistManager.class);
        saveIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio58348_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * InterstitialAds sees the back press first, then the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        InterstitialAds.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches the transport buttons and the two indicator boxes by view id. Play hands the
     * local playlist to the service first, while pause and stop only send intents. Previous and
     * next go to the service when it holds this playlist; otherwise they move the local current
     * index and redraw the list without starting playback.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(
                        audioService.getPlayAction(), null,
                        this,
                        audioService.getClass());
                    intent.putExtra("com.torvavel.templeprayers.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next are sent to the service only when it holds this playlist, so
                // they never skip within another screen's playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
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
                    Intent intent = new Intent(audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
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
                // Each tap flips between sequential and shuffle and shows a confirming toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
                // OFF.
                RepeatMode repeatMode = getRepeatMode();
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

    /**
     * Item ids carry the list row and group ids carry the action; the row plus itemIndexOffset
     * gives the playlist position. Ids equal to INVALID_POSITION and unknown groups go to the
     * superclass. Every known group returns true, even when a guard stopped it from doing
     * anything.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId != AdapterView.INVALID_POSITION) {
            // With itemIndexOffset at 0, row 4 acts on playlist position 4.
            int position = itemId + itemIndexOffset;
            switch (item.getGroupId()) {
            case CONTEXT_GROUP_RINGTONE:
                if (enableRingtone) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case CONTEXT_GROUP_NOTIFICATION_SOUND:
                if (enableNotificationSound) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
    
            case CONTEXT_GROUP_ALARM_SOUND:
                if (enableAlarmSound) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
    
            // Builds the same label as buildTrackLabel for the long-pressed row, falls back to the
            // app title when it is empty, and starts an ACTION_SEND activity with that text.
            case CONTEXT_GROUP_SHARE:
                if (enableShare) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(position);
                        if (shareItem != null) {
                            String message = buildTrackLabel(shareItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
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
            
            case CONTEXT_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.getSourceType().isLiveStream()) {
                            // Retrieve shoutcast metadata
                            pendingTrackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        } else {
                            // Retrieve local track metadata
                            pendingTrackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                }
                break;
    
            case CONTEXT_GROUP_REMOVE_OFFLINE:
                // With the cache service bound the file is deleted directly; otherwise a DELETE
                // intent starts the service and carries the URI as the FROM_URI extra.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(selectedItem.getUri());
                        } else {
                            // Service isn't bound yet, start it so we can do the deleting.
                            Intent deleteIntent = new Intent(
                                    "com.torvavel.templeprayers.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", selectedItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }   
                break;

            case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs a bound cache service; without one, nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;

            // Both play-now groups behave the same way: they play the chosen position.
            case CONTEXT_GROUP_PLAYBACK_NOW:
            case CONTEXT_GROUP_ALL_PLAYBACK_NOW:
                playTrack(position);
                break;
            
            case CONTEXT_GROUP_PAUSE_SELECTED:
                // Pause and stop act only when the service holds this playlist and the
                // selected position is its current track.
                if (audioService != null && playlist != null) {
                    boolean selectedItemIsCurrentTrack = false;
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        if (playlist.isCurrentIndex(position)) {
                            selectedItemIsCurrentTrack = true;
                        }
                    }
                    
                    if (selectedItemIsCurrentTrack) {
                        // syncPlaylist and setAutoResume(false) run before the pause intent, in
                        // the same order as in playTrack.
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            case CONTEXT_GROUP_FORCE_STOP_SELECTED:
                if (audioService != null && playlist != null) {
                    boolean selectedItemIsCurrentTrack = false;
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        if (playlist.isCurrentIndex(position)) {
                            selectedItemIsCurrentTrack = true;
                        }
                    }
                    
                    if (selectedItemIsCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
                
            // Resets the played position in up to two places: it seeks the service to 0 when this
            // row is the current track, and it sets the cache progress for the row's entry to 0
            // when the cache service is bound. The list is redrawn only if at least one of these
            // happened.
            case CONTEXT_GROUP_RESET_POSITION:
                if (audioService != null && playlist != null) {
                    boolean selectedItemIsCurrentTrack = false;
                    boolean found = false;
                    
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        if (playlist.isCurrentIndex(position)) {
                            selectedItemIsCurrentTrack = true;
                        }
                    }
                    
                    if (selectedItemIsCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        found = true;
                    }

                    // The cache progress is reset for any row, not just the current track, as long
                    // as the cache service is bound.
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getEntry(position), 0);
                        found = true;
                    }
                    
                    if (found) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                
            // Only cacheable, non-live items are downloaded. DOWNLOAD_PLAYBACK asks for autoplay
            // and DOWNLOAD_ONLY does not. Without a bound cache service, the same request goes out
            // as a DOWNLOAD intent with FROM_URI and AUTOPLAY extras.
            case CONTEXT_GROUP_DOWNLOAD_ONLY:
            case CONTEXT_GROUP_DOWNLOAD_PLAYBACK:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable()) {
                            if (!selectedItem.getSourceType().isLiveStream()) {   // Not a stream
                                if (audioCacheService != null) {
                                    boolean autoplay = item.getGroupId() == CONTEXT_GROUP_DOWNLOAD_PLAYBACK;
                                    audioCacheService.download(selectedItem.getUri(), false, autoplay);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.torvavel.templeprayers.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", selectedItem.getUri());
                                    if (item.getGroupId() == CONTEXT_GROUP_DOWNLOAD_PLAYBACK) {
                                        downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", true);
                                    } else {
                                        downloadIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
                                    }
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
                break;
                
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
    } else {
        handled = super.onContextItemSelected(item);
        }
        return handled;
    }


    
    /**
     * Inflates the layout and transport controls, wires the click listeners, applies the theme and
     * background, restores dialog and status state from the bundle, and then obtains the playlist
     * in one of the three ways described below. It ends by pointing the hardware volume keys at
     * the music stream and recording the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The controls layout is injected through the stub; if inflation returns null, the stub is
        // hidden and the button lookups below find nothing.
        ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it a new one.
            vs.setInflatedId(View.NO_ID);
            View view = vs.inflate();
            if (view == null) {
                vs.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException for a malformed string; it is
                    // caught and the default text colour stays.
                    try {
                        trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons found here are kept in fields that updatePlayPauseButtons reuses; buttons not in
        // the layout are simply not wired.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        
        // Resolved only once per instance; onStart and the share fallback reuse the stored id.
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.configureActionBar(ab, false, Audio58348.actionBarHelper.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, ab, themeId);
        }
    
        ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio58348_background_image);
        }
        
        // True if the track info dialog is showing or being loaded
        boolean trackInfoActive;
        // A restore brings back the track-info dialog state and text, the status title and the
        // three menu flags that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
            pendingTrackInfoItem = savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
            // A pending fetch counts as active even if the info dialog itself was not showing yet.
            trackInfoActive = pendingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
            
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS);
            needRefresh = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_EXPANDABLE);
        } else {
            trackInfoActive = false;
        }

        // Only a fresh creation arms the auto-start in updateList, so recreating the activity from
        // a bundle never starts playback on its own.
        initialLoad = savedInstanceState == null;  // Start playback
        // There are three paths. If the manager is not busy and the track resources are
        // expandable, the playlist is loaded in the service. If they are not expandable, it is
        // built here from packaged resources. If the manager is still loading or expanding, its
        // broadcast brings the playlist, and the spinner shows while it expands.
        if (!Audio58348_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio58348_track_types, R.array.Audio58348_track_files);
            if (playlistExpandable) {
                // Load the playlist in a service.
                needRefresh = true;
                
                // The manager receives 0 while track info is showing or pending, and otherwise one
                // day in milliseconds, 86,400,000.
                long maxAgeMillis = showingTrackInfo || trackInfoActive ? 0 : DateUtils.DAY_IN_MILLIS;   // Expire after 24 hours
                Intent loadIntent = new Intent("com.torvavel.templeprayers.Audio58348.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Audio58348_PlaylistManager.class);
                loadIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                loadIntent.putExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                // Static, packaged file.
                PlaylistExpander expander = new PlaylistExpander(this);
                // Built right away from the packaged resource arrays, so the list is filled
                // without waiting for a broadcast.
                playlist = expander.setPath("Audio58348/playlist_451025_492409_58348")
                        .setResources(this, R.array.Audio58348_track_files, R.array.Audio58348_track_titles, R.array.Audio58348_track_descriptions, R.array.Audio58348_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // After recreation, the bundle values restored above are kept instead of being
            // recomputed.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio58348_track_types, R.array.Audio58348_track_files);
                needRefresh = playlistExpandable;
            }

            // The spinner is shown only while expanding, not while merely loading.
            if (Audio58348_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        InterstitialAds.onCreate();

        ActivityHelper.register(this);
        
        // Get the current display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid row: a header with the track title and a track-info
     * entry, then ringtone (only with telephony), notification, alarm and share entries as
     * enabled. Item ids are the raw adapter position, and onContextItemSelected adds the offset
     * back. An invalid position adds nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate, whose menu
        // info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + itemIndexOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (enableRingtone && hasTelephony()) {
                menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
    
            if (enableNotificationSound) {
                menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
    
            if (enableAlarmSound) {
                menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
    
            if (enableShare) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog refreshes their contents
     * each time they are shown, so data filling belongs there rather than here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
            
        case DIALOG_TRACK_INFO:
            // Spawn the dialog from inflated layout (faster than building contents programmatically)
            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll offset.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK clears both flags and also resets the saved scroll offset; cancelling
                        // clears the flags but keeps trackInfoScrollY.
                        showingTrackInfo = false;
                        pendingTrackInfoItem = null;
                        trackInfoScrollY = 0;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                        pendingTrackInfoItem = null;
                    }
                });
            dialog = builder.create();
            break;
            
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the spinner stops the loader and clears the pending item, so a recreation
            // does not restart the fetch.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancels only one task. cacheSyncTask is not cleared here but in onStop.
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                    } else if (cacheSyncTask != null) {
                        cacheSyncTask.cancel(true);
                    }
                    pendingTrackInfoItem = null;
                    trackInfoTask = null;
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    /**
     * Inflates this screen's menu and then the default menu. The share provider gets
     * createShareIntent's text at menu creation. With needRefresh set, the refresh item is kept as
     * the spinner host and any deferred spinner is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                
                // A named history file lets the share provider remember and rank the share targets
                // used before.
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        // Without needRefresh, refreshMenuItem stays null, so showProgressIndicator only records a
        // pending request.
        if (needRefresh) {
            // Replace the refresh item with an indeterminate ProgressBar
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            // Update the progress indicator if it should be running
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            // Local menu will not allow refresh, just remove it
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cleanup runs after super.onDestroy: it cancels any info loader, drops the pending item and
     * the service reference, and detaches the background drawables.
     */
    @Override
    protected void onDestroy() {
        InterstitialAds.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
            
        audioService = null;
        
        // Both the image and the background drawable are set to null, so the loaded background is
        // no longer referenced from this view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Rows map to playlist positions through itemIndexOffset; a negative result is ignored and
     * only the superclass handling runs.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int playbackPosition = position + itemIndexOffset;
        if (playbackPosition >= 0) {
            playTrack(playbackPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle choices set the mode but leave handled false, so they still go to UiHelper and
        // the superclass. Repeat choices are handled only when a playlist exists. "Go to current
        // track" shows the "no current track" toast when this playlist has no track loaded.
        boolean handled = false;

        int id = item.getItemId();
        switch (id) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        // Saving first lets updateList restore the current scroll when the list is refilled.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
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
                AudioService service = audioService;
                // The row of the track the service holds from this playlist is scrolled into view.
                if (service != null && service.hasTrack() && playlist.isSamePlaylist(service.getPlaylist())) {
                    // The service's current index is turned into a list row by subtracting the
                    // offset.
                    getListView().setSelection(playlist.getCurrentIndex() - itemIndexOffset);
                    handled = true;
                    // Breaking here leaves the switch and skips the no-current-track toast below.
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }

        // Items left unhandled go to UiHelper first, then to the superclass.
        if (!handled) {
            handled = UiHelper.handleMenuItem(this, item);
        }
        
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

    /**
     * Runs InterstitialAds first, then the platform pause, then stores the scroll position and
     * player state.
     */
    @Override
    protected void onPause() {
        InterstitialAds.onPause(this);
        
        super.onPause();

        // Writing on every pause keeps the stored scroll and state current even if the process is
        // killed later.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For track info, fills title, artist, album, year, stream metadata and description; each
     * field except the title hides its heading, separator and text when empty. For the spinner
     * dialog, it starts the loader for the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Skips filling when the dialog is not marked as showing or the view was never
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Adjust the scroll position after the layout completes
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio58348_ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Chooses a loader by source type. Streams use Audio58348_StreamInfoCallback in an ItemLoadTask,
            // packaged assets use ReadMetadataTask on an asset descriptor, and anything else uses
            // MetadataLoader with the URI. Each is stored in trackInfoTask so that cancelling the
            // dialog can stop it.
            AudioItem item = pendingTrackInfoItem;
            // Both branches store the item back into pendingTrackInfoItem, so it stays set while
            // the loader runs and can be saved if the activity is recreated.
            if (item != null) {
                if (item.getSourceType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    Audio58348_StreamInfoCallback action = new Audio58348_StreamInfoCallback(this, item);
                    ItemLoadTask loadTask = new ItemLoadTask(action);
                    trackInfoTask = loadTask;
                    loadTask.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    TrackDetailsCallback callback = new TrackDetailsCallback(this, item);
                    if (item.isAsset()) {
                        ReadMetadataTask metadataTask = new ReadMetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String filename = item.getUri();
                            // The asset path is folder + "/" + URI: folder "f" and URI "t.mp3"
                            // give "f/t.mp3". A null or empty folder uses the URI alone, as does a
                            // restored page whose playlist has not arrived yet.
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                filename = assetFolder + "/" + filename;
                            }
                            // openFd throws IOException when the asset cannot be opened as a
                            // descriptor; the catch clears the task and the pending item and posts
                            // TrackDetailsRunnable with the item.
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            metadataTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackDetailsRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataLoader metadataTask = new MetadataLoader(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, an error runnable is posted instead of starting a loader.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu choices that match the stored shuffle and repeat modes each time the menu
     * is shown, so they follow changes made with the indicator boxes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                int shuffleId;
                // Any mode other than SEQUENTIAL checks the shuffle-on choice.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    shuffleId = R.id.shuffle_mode_off;
                } else {
                    shuffleId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleChoiceItem = shuffleMenu.findItem(shuffleId);
                if (shuffleChoiceItem != null) {
                    shuffleChoiceItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int repeatId;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    repeatId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem repeatChoiceItem = repeatMenu.findItem(repeatId);
                if (repeatChoiceItem != null) {
                    repeatChoiceItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * InterstitialAds is told about a restart only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            InterstitialAds.onRestart();
        }
    }
    
    /**
     * Only the list state is taken here; onCreate has already read everything else from the same
     * bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        savedListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
    }
  
    /**
     * Applies the list state from onRestoreInstanceState once and then drops it, before telling
     * InterstitialAds about the resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            
            savedListState = null;
        }

        InterstitialAds.onResume(this);
    }

    /**
     * Indicate that the Activity may use the Object returned by
     * onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the track-info dialog state and text, the menu flags and the status
     * text. The scroll offset is written only while the dialog shows; otherwise the key is absent
     * and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also stored in the field, but a recreated activity takes the value from the bundle in
        // onRestoreInstanceState.
        savedListState = getListView().onSaveInstanceState();

        outState.putParcelable(BUNDLE_LIST_STATE, savedListState);
        
        // Save track info dialog state
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(BUNDLE_GETTING_TRACK_INFO,  pendingTrackInfoItem);
        }
        outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll is read from the live view, so the restored dialog reopens at the spot where
        // it was left.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Save state of progress indicator before the user inadvertently 
        // causes the option menu to be reloaded, thus resetting the 
        // progress indicator, by such things as changing the screen orientation.
        outState.putBoolean(BUNDLE_START_PROGRESS, progressPending);
        outState.putBoolean(BUNDLE_NEED_REFRESH, needRefresh);
        outState.putBoolean(BUNDLE_EXPANDABLE, playlistExpandable);

        outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the player service unless it is already bound or binding, registers the three
     * receivers, and refreshes the playback UI. Because the receivers exist only until onStop,
     * broadcasts sent while the screen is stopped do not reach it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        InterstitialAds.onStart(this);

        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        
        // Refresh the preference in case it has changed
        playbackType = PodcastPreferences.getPlaybackMode(this);

        // Guards against a second bind when playTrack has already requested one.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Bind to the service so we can get status
            Intent intent = new Intent("com.torvavel.templeprayers.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.torvavel.templeprayers.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.broadcast.STATE_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.POSITION_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.TRACK_CHANGED");
            filter.addAction("com.torvavel.templeprayers.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio58348_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.torvavel.templeprayers.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio58348_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.torvavel.templeprayers.Audio58348.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio58348_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Runs before the asynchronous bind completes, so on a fresh start audioService may still
        // be null and the seek bar stays disabled.
        updatePlaybackUi();
    }

    /**
     * Saves the playlist when it is expandable and the manager is idle, cancels the cache sync,
     * unbinds, unregisters all three receivers, drops the cached title and seek bar views, and
     * hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Skipped while the manager is already saving or expanding, so a second save request is
        // not queued behind it.
        if (playlistExpandable) {
            // Save the playlist in case any persistent changes were made.
            if (!Audio58348_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // A bind still connecting is released too, and both flags are cleared.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Dropping the cached views makes the next start look them up again and makes
        // updatePlaybackUi reload the now-playing title.
        trackTitle = null;

        seekbar = null;

        // Hide the indeterminate progress spinner in the option menu
        hideProgressIndicator();
        
        InterstitialAds.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }

}
