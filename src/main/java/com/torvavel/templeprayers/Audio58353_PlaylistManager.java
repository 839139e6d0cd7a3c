package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each request runs one at a time on the IntentService worker thread. Status is mirrored into
 * shared preferences so other components can poll it. CANCEL is intercepted in onStartCommand on
 * the main thread, because a queued request would only run after the current job.
 */
public class Audio58353_PlaylistManager extends IntentService
{
	public Audio58353_PlaylistManager()
	{
		super("Audio58353_PlaylistManager");
	}
	
	
	/** Current status of the playlist manager. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Playlist currently in use (static so other components can access it). */
	private static Playlist currentPlaylist;
	
	
	/** 
	 * PlaylistFile object which reads/saves a compressed playlist file. 
	 * Implemented as a property of the IntentService so that onDestroy 
	 * knows whether a file is currently be loaded or saved. 
	 */
	private volatile PlaylistFile playlistFile;
	
	/** 
	 * PlaylistExpander object which expands a compressed playlist. 
	 * Implemented as a property of the IntentService so that onDestroy 
	 * knows whether a playlist is currently being expanded. 
	 */
	private volatile PlaylistExpander playlistExpander;
	
	/** Whether user has requested that all operations be cancelled. */
	private volatile boolean cancelled;
	
	
	/**
	 * Read a compressed playlist from a local file. 
	 * @param filename
	 * 			name of the compressed playlist file
	 * @param maxAgeMillisecs
	 * 			if file/data is older than maxAgeMillisecs it is considered stale and not used
	 * @return Playlist or null if no file/data or stale file/data
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		// A new PlaylistFile is created for every load and kept in the field, so onStartCommand
		// and onDestroy can flag the one that is in flight.
		playlistFile = new PlaylistFile();
		
		if ( playlistFile != null )
		{
			try
			{
				// The time is taken before loading, so a slow load does not add to the file's age.
				long now = System.currentTimeMillis();
				
				// load the playlist file
				playlistFile.load(this, filename);
				
				// After a cancelled load this returns null and the status stays at whatever the
				// caller last set; a failed load is ERROR_LOADING.
				if ( !playlistFile.isCancelled() && !playlistFile.hasFailed() )
				{
					// A negative age means the file's timestamp is in the future, and that is
					// treated as stale. A maxAgeMillisecs of zero or less turns the check off.
					// With the default 86400000 ms (24 h), a 25 h old file is STALE.
					long age = now - playlistFile.timestamp;
					
					// check if the data was created too long ago to be usable
					if ( (maxAgeMillisecs > 0) && (age < 0 || age > maxAgeMillisecs) ) 
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// load was successful - deserialize into a playlist object
						playlist = playlistFile.getPlaylist(this);
						
						// update current status
						setStatus(PlaylistStatus.FRESH);
					}				
				} // a cancelled load leaves the status unchanged here
				else if ( playlistFile.hasFailed() )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch ( FileNotFoundException x )
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch ( IOException x )
			{
				x.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * @return current playlist
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Sets the current playlist.
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		// The field is static, so the playlist outlives this service instance and is shared by
		// every caller in the process.
		Audio58353_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Write a playlist to a file.
	 * @param playlist
	 * 		Playlist object to serialize and write to (compressed) file
	 * @param filename
	 * 		name of the file to write
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, a null filename or an empty filename goes straight to ERROR_SAVING, and
		// the error broadcast may then carry no filename.
		if ( playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistFile(playlist);
			
			if ( playlistFile == null )
			{
				return;
			}
			
			try
			{
				// serialize the playlist to a file on local storage
				playlistFile.save(this, filename);

				// update current status
				setStatus(PlaylistStatus.SAVED);

				// create result broadcast
				Intent broadcastIntent = new Intent();

				// The action prefix is unique to this class, but the extra keys are shared with
				// other managers.
				broadcastIntent.setAction(BROADCAST_PREFIX + ".PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
				broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);

				// broadcast save playlist result
				sendBroadcast(broadcastIntent);
				
				return;
			}
			catch (IOException x)
			{
				x.printStackTrace();
				
				// fall through to set status to ERROR_SAVING and notify UI of error
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);	// failed if get here
		
		broadcastError(filename, null);
	}
	
	

	/** Prefix of the broadcast actions sent by this service. */
	private static final String BROADCAST_PREFIX = "com.torvavel.templeprayers.Audio58353.PlaylistManager.broadcast";
	
	/** Prefix of the actions handled by this service. */
	private static final String ACTION_PREFIX = "com.torvavel.templeprayers.Audio58353.PlaylistManager.action";
	
	/** Name of the shared preferences holding the status. */
	private static final String PREFERENCES_NAME = "com.torvavel.templeprayers.Audio58353.PlaylistManager";
	
	/** Shared preferences key of the status. */
	private static final String PREFERENCE_STATUS = "STATUS";
	
	/** Broadcast extra with status after processing action request. */
	private static final String EXTENDED_DATA_STATUS = "com.torvavel.templeprayers.PlaylistManager.extra.STATUS";
	
	/** Broadcast extra with ID of the playlist which was processed. */
	private static final String EXTENDED_DATA_PLAYLIST_ID = "com.torvavel.templeprayers.PlaylistManager.extra.PLAYLIST_ID";

	/** Broadcast extra with URL of the playlist file which was processed. */
	private static final String EXTENDED_DATA_FILENAME = "com.torvavel.templeprayers.PlaylistManager.extra.FILENAME";


	/** stores the current playlist status so other components can see status */
	private void setStatus(PlaylistStatus playlistStatus)
	{
		status = playlistStatus;
		
		// store status in shared preferences so other components can access status
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if ( preferences != null )
		{
			SharedPreferences.Editor editor = preferences.edit();	// WRITE STATUS
			
			if ( editor != null )
			{
				editor.putString(PREFERENCE_STATUS, playlistStatus.name());
				
				// commit() writes synchronously, so a getStatus call made right after sees the new
				// value.
				editor.commit();	// synchronously write to shared preferences
			}
		}
	}
	
	/** Broadcasts an error with the current status. */
	private void broadcastError(String filename, String playlistId)
	{
		// create result broadcast
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PREFIX + ".ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		// This reports the last value passed to setStatus, so callers set the status before
		// calling this.
		broadcastIntent.putExtra(EXTENDED_DATA_STATUS, status.name());
		
		if ( filename != null )
		{
			broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);
		}

		if ( playlistId != null )
		{
			broadcastIntent.putExtra(EXTENDED_DATA_PLAYLIST_ID, playlistId);
		}

		// broadcast error
		sendBroadcast(broadcastIntent);
	}
	
	/** METHOD FOR OTHER COMPONENTS TO QUERY WHETHER PLAYLIST IS EXPANDING */
	static boolean isExpanding(ContextWrapper context)
	{
		return ( getStatus(context) == PlaylistStatus.EXPANDING );
	}

	/** METHOD FOR OTHER COMPONENTS TO QUERY WHETHER PLAYLIST IS LOADING OR EXPANDING */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	/** METHOD FOR OTHER COMPONENTS TO QUERY WHETHER PLAYLIST IS SAVING OR EXPANDING */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	/**
	 * Get the current status of this IntentService (done via shared preferences so callable externally)
	 * @param context
	 * @return current status
	 */
	private static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences 
			= context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if ( preferences != null && preferences.contains(PREFERENCE_STATUS) )
		{
			// valueOf throws IllegalArgumentException if the stored name is no longer a
			// PlaylistStatus constant. Renaming constants breaks values already stored.
			status 
				= PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
		
	@Override
	public void onCreate()
	{
		super.onCreate();	// FIRST LINE - SO ALLOW SUPERCLASS TO INIT FIRST
	}
	
	// CANCEL ANY CURRENT JOBS
	@Override
	public void onDestroy() 
	{		
		// While SAVING, the file task is left to finish, and only a load is flagged cancelled.
		if ( status != PlaylistStatus.SAVING  )
		{
			if ( playlistFile != null )
			{
				if ( playlistFile.isPending() || playlistFile.isRunning())
				{
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}

		if ( playlistExpander != null )
		{
			if ( playlistExpander.isPending() || playlistExpander.isRunning() )
			{
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();	// LAST LINE - SO ALLOW SUPERCLASS TO CLEAN UP LAST
	}
	
	/** Handles each queued request on the worker thread. */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			// NOTE: INTENTSERVICE RUNS IN BACKGROUND THREAD SO WILL NOT BLOCK UI :)
			
			if ((ACTION_PREFIX + ".LOAD").equals(action)) 
			{
				// LOADING is set before the filename is checked, so pollers see LOADING even for a
				// request that fails at once.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename 
					= intent.getStringExtra(EXTENDED_DATA_FILENAME);
				
				final long maxAgeMillisecs 
					= intent.getLongExtra("com.torvavel.templeprayers.PlaylistManager.extra.MAX_AGE_MILLISECS", 
																DateUtils.DAY_IN_MILLIS);
				
				if ( filename != null && !"".equals(filename) )
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked before the result, so a playlist loaded after a
					// cancel is dropped. playlistExpander may still hold the expander from an
					// earlier EXPAND in this instance. cancelled is never cleared in this class.
					if ( cancelled || 
							((playlistFile != null) && playlistFile.isCancelled()) ||
							((playlistExpander != null) && playlistExpander.isCancelled())  )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename,  null);
					}
					else if ( playlist != null )
					{
						// publish the loaded playlist
						if ( playlist != null )
						{
							// create result broadcast
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PREFIX + ".PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 

							// The current playlist is replaced only when a load succeeds.
							setCurrentPlaylist(playlist);
							
							broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);

							// broadcast load playlist result
							sendBroadcast(broadcastIntent);
						}
					} // loadPlaylist ALREADY CALLS setStatus IF EXCEPTION
					else 
					{
						// create result broadcast
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 

						// Carries the status loadPlaylist set, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTENDED_DATA_STATUS, status.name());
						broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);

						// broadcast failed load playlist result so activity not stuck
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			}
			else if ((ACTION_PREFIX + ".EXPAND").equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = getCurrentPlaylist();
				
				if ( playlist != null )
				{
					String playlistId = playlist.getId();
					
					// Each resource ID defaults to 0 when its extra is absent.
					// Resources.getStringArray throws Resources.NotFoundException for an ID it
					// cannot find.
					int filesResId 
						= intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.FILES_RES_ID", 0);

					int titlesResId 
						= intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TITLES_RES_ID", 0);
					
					int descriptionsResId 
						= intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

					int trackTypesResId 
						= intent.getIntExtra("com.torvavel.templeprayers.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename 
						= intent.getStringExtra(EXTENDED_DATA_FILENAME);
					
					// !"".equals(null) is true, so a missing filename still enables saving.
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding 
						= ( !"".equals(filename) &&
								intent.getBooleanExtra("com.torvavel.templeprayers.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );					

					if ( cancelled )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlist.getId());
						
						return;
					}
					else if ( playlist != null )
					{
						Resources resources = getResources();
						
						if ( resources != null )
						{
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getItems());
							
							if ( playlistExpander != null )
							{
								String[] filenames = resources.getStringArray(filesResId);
								
								String[] titles = resources.getStringArray(titlesResId);
								
								String[] descriptions = resources.getStringArray(descriptionsResId);

								String[] trackTypes = resources.getStringArray(trackTypesResId);

								playlist = playlistExpander
										.setLoadMode(playlist.getLoadMode())
										.setPlaylistMode(playlist.getPlaylistMode())
										.setRepeatMode(playlist.getRepeatMode())
										.setOwner(playlist.getOwner())
										.withTracks(filenames, titles, descriptions, trackTypes)
										.build();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					
					// The expander's own flag catches a cancel that arrived during expand().
					if ( playlistExpander != null && playlistExpander.isCancelled() )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);
					}
					else if ( playlist != null )
					{
						// update current status
						setStatus(PlaylistStatus.EXPANDED);
						
						// create result broadcast
						Intent broadcastIntent = new Intent();

						// publish the expanded playlist
						if ( playlist != null )
						{
							broadcastIntent.setAction(BROADCAST_PREFIX + ".PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 

							// The expanded playlist replaces the current one before the optional
							// save, so a later SAVE request writes the expanded form.
							setCurrentPlaylist(playlist);
							
							broadcastIntent.putExtra(EXTENDED_DATA_PLAYLIST_ID, playlist.getId());

							sendBroadcast(broadcastIntent);
						}
						
						if ( saveAfterExpanding ) 
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);							
					}
				}
				else 
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}					
			}
			else if ((ACTION_PREFIX + ".SAVE").equals(action)) 
			{
				// savePlaylist sets SAVING again, then SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename 
					= intent.getStringExtra(EXTENDED_DATA_FILENAME);

				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if ((ACTION_PREFIX + ".CANCEL").equals(action)) 
			{
				// DO NOTHING -- onStartCommand ALREADY FLAGGED THIS AS CANCELLED
			}
		}
	}
	
	// CANCEL ANY CURRENT JOBS
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread before the intent is queued, so it reaches a job that is
		// already running. super still queues the CANCEL intent, and onHandleIntent ignores it.
		if ( intent != null && (ACTION_PREFIX + ".CANCEL").equals(intent.getAction()) )
		{
			cancelled = true;
			
			if ( playlistFile != null )
			{
				playlistFile.state = TaskState.CANCELLED;
			}
			
			if ( playlistExpander != null )
			{
				playlistExpander.cancel();
			}
			
			// stopSelf() with no start ID stops the service even with requests still queued.
			// IntentService quits its looper in onDestroy, so those requests are dropped.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
