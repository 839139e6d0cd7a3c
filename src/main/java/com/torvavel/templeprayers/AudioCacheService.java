/*
 * Runs an Android service that keeps an audio cache map, starts downloads of single files and
 * saves or loads the whole map through other services. Most CacheStore calls pass straight to the
 * inner cache. Results come back as broadcasts to three receivers registered in onCreate, and this
 * service reports outcomes to the app with its own AudioCache broadcasts. Loads and saves are
 * keyed by file name: savingFile, loadingFile, loadedFile and pendingFile hold that state.
 * onDestroy unregisters the receivers, starts a save of loadedFile and then drops the cache.
 */
package com.torvavel.templeprayers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * The AudioCacheService class is a service implementation that
 * is used to download and contain a collection of files as part of
 * the Temple Prayers app.
 */
public class AudioCacheService extends Service implements CacheStore
{
	/**
	 * Set when a save or load service is started, and cleared when the matching receiver is
	 * registered or unregistered.
	 */
	boolean saving;
	boolean loading;

	// pending file variables to keep track of files that should be processed next
	// if they are requested, but another file is currently being handled
	String savingFile;
	/**
	 * savingFile and loadingFile start as null and become "" in onCreate; loadedFile and
	 * pendingFile start as "" so their equals and length checks never see null.
	 */
	String loadingFile;
	/**
	 * pendingFile holds a file name that requestLoad wants loaded after the current file is saved;
	 * startLoader clears it once that name is loaded.
	 */
	String loadedFile = "";
	String pendingFile = "";

	/**
	 * The cache holding the audio items; it is replaced when a cache file
	 * has been loaded.
	 */
	CacheStore cache = new AudioCacheMap();

	/**
	 * Listener notified of cache changes.
	 */
	CacheListener listener;

	private final Handler handler;

	/**
	 * Sends the whole map to AudioCacheSaver, so cache must be an AudioCacheMap here because of
	 * the cast. A request for the name already in savingFile is ignored, so repeated saves of one
	 * file start only one service.
	 */
	private void startSaver(String filename)
	{
		if (filename != null &&filename.length() > 0 && this.cache != null &&
				!filename.equals(this.savingFile))
		{
			Intent i = new Intent(this, AudioCacheSaver.class);
			i.putExtra("com.torvavel.templeprayers.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
			i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);

			this.saving = true;
			this.savingFile = filename;
			this.startService(i);
		}
	}

	/**
	 * Each delegating method returns a neutral value when cache is null, as after onDestroy: an
	 * empty item, "", false or CacheState.NONE, and setters do nothing.
	 */
	@Override
	public final CacheItem getItem(String fromURI)
	{
		if (this.cache != null) return this.cache.getItem(fromURI);
		return CacheItem.empty();
	}


	@Override
	public final String getCacheDirectory()
	{
		if (this.cache != null) return this.cache.getCacheDirectory();
		return "";
	}

	/**
	 * Stores the listener only on this service; the inner cache keeps the CacheChangeListener set
	 * in onCreate.
	 */
	@Override
	public final void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void setProgress(String fromURI, int progress)
	{
		if (this.cache != null) this.cache.setProgress(fromURI, progress);
	}

	@Override
	public final void setProgressStatus(String fromURI, int progress, CacheState status)
	{
		if (this.cache != null) this.cache.setProgressStatus(fromURI, progress, status);
	}

	@Override
	public final void setStatus(String fromURI, CacheState status)
	{
		if (this.cache != null) this.cache.setStatus(fromURI, status);
	}

	@Override
	public final void setFilePath(String fromURI, String filePath)
	{
		if (this.cache != null) this.cache.setFilePath(fromURI, filePath);
	}

	final void broadcastDownloaded(String fromURI, String toPath, boolean autoplay)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FROM_URI", fromURI);
		i.putExtra("com.torvavel.templeprayers.extra.TO_PATH", toPath);
		i.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(i);
	}

	@Override
	public final void setDownloaded(String fromURI, boolean downloaded)
	{
		if (this.cache != null) this.cache.setDownloaded(fromURI, downloaded);
	}

	/**
	 * Returns true when the file is already present or a download service was started, not when
	 * the download has finished; false means nothing was done.
	 */
	public final boolean download(String fromURI, boolean overwrite, boolean autoplay)
	{
		// if the fromURI string is empty, we can't download anything
		if (this.cache == null || fromURI == null || fromURI.length() <= 0)
			return false;

		// Without overwrite, an entry whose file still exists is marked READY and reported as
		// ALREADY_IN_CACHE with no download. If the entry exists but its file is gone, the code
		// falls through and downloads it again.
		if (!overwrite)
		{
			if (this.cache.isCached(fromURI))
			{
				String filePath = this.cache.getFilePath(fromURI);
				File cachedFile = new File(filePath);
				if (cachedFile.exists())
				{
					this.cache.setStatus(fromURI, CacheState.READY);
					Intent i = new Intent();
					i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.ALREADY_IN_CACHE");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.torvavel.templeprayers.extra.FROM_URI", fromURI);
					i.putExtra("com.torvavel.templeprayers.extra.TO_PATH", filePath);
					i.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", autoplay);
					this.sendBroadcast(i);
					return true;
				}
			}
		}

		// The check comes before any status change, so a missing storage leaves the entry
		// untouched.
		if (!CacheSettings.isStorageAvailable()) return false;
		this.cache.setStatus(fromURI, CacheState.QUEUED);

		// The cache directory is created first so the path from createPath can be written by the
		// downloader.
		File dir = new File(this.cache.getCacheDirectory());
		dir.mkdirs();

		// try to obtain a file name based on the uri
		String toFileName = this.cache.createPath(fromURI);
		this.cache.setFilePath(fromURI, toFileName);


		// start intent service to download the file
		Intent mediaIntent = new Intent(this, FileDownloader.class);
		mediaIntent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", fromURI);
		// Reads the path back from the cache, so the downloader gets exactly the path stored for
		// this URI.
		mediaIntent.putExtra("com.torvavel.templeprayers.extra.TO_PATH", this.cache.getFilePath(fromURI));
		mediaIntent.putExtra("com.torvavel.templeprayers.extra.ACCEPT_HEADER", "audio/*");
		mediaIntent.putExtra("com.torvavel.templeprayers.extra.AUTOPLAY", autoplay);
		mediaIntent.putExtra("com.torvavel.templeprayers.extra.OVERWRITE", false);




		// Lists text/html as a MIME type the downloader should not accept for this audio request.
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		unacceptableMimeTypes.add("text/html");
		mediaIntent.putStringArrayListExtra("com.torvavel.templeprayers.extra.UNACCEPTABLE_MIME_TYPES",
				unacceptableMimeTypes);

		startService(mediaIntent);
		return true;
	}

	/**
	 * Sends an ERROR broadcast with an empty FILE extra and no message, for errors not tied to one
	 * file.
	 */
	final void broadcastError()
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILE", "");
		this.sendBroadcast(i);
	}

	final void broadcastStatusChange(String fromURI, CacheState status)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name, so a receiver can map it back with
		// CacheState.valueOf.
		i.putExtra("com.torvavel.templeprayers.extra.STATUS", status.name());
		i.putExtra("com.torvavel.templeprayers.extra.FILE", fromURI);
		this.sendBroadcast(i);
	}

	final void broadcastDownloading(String fromURI, String toPath)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FROM_URI", fromURI);
		i.putExtra("com.torvavel.templeprayers.extra.TO_PATH", toPath);
		this.sendBroadcast(i);
	}

	@Override
	public final boolean contains(String fromURI)
	{
		if (this.cache != null) return this.cache.contains(fromURI);
		return false;
	}

	final void broadcastDeleted(String fromURI, String toPath)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FROM_URI", fromURI);
		i.putExtra("com.torvavel.templeprayers.extra.TO_PATH", toPath);
		this.sendBroadcast(i);
	}

	@Override
	public final boolean isCached(String fromURI)
	{
		if (this.cache != null) return this.cache.isCached(fromURI);
		return false;
	}

	@Override
	public final CacheState getStatus(String fromURI)
	{
		if (this.cache != null) return this.cache.getStatus(fromURI);
		return CacheState.NONE;
	}

	final void broadcastErrorMessage(String fromURI, String msg)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.ERROR_MESSAGE", msg);
		i.putExtra("com.torvavel.templeprayers.extra.FILE", fromURI);

		this.sendBroadcast(i);
	}

	@Override
	public final String getFilePath(String fromURI)
	{
		if (this.cache != null) return this.cache.getFilePath(fromURI);
		return "";
	}

	@Override
	public final String getFileName(String fromURI)
	{
		if (this.cache != null) return this.cache.getFileName(fromURI);
		return "";
	}

	@Override
	public final String createPath(String fromURI)
	{
		if (this.cache != null) return this.cache.createPath(fromURI);
		return "";
	}

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	@Override
	public IBinder onBind(Intent intent)
	{
		// A new binder wrapping this service is returned on each bind.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes Android call onRebind when clients bind again after all had
		// unbound.
		return true;
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the service.
	 */
	public AudioCacheService()
	{
		this.handler = new Handler();
	}

	/**
	 * From API level 33 the flag-taking overload is used with RECEIVER_NOT_EXPORTED, so broadcasts
	 * from other apps are not delivered to these receivers.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		if (Build.VERSION.SDK_INT >= 33)
			this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onCreate()
	{
		// Replaces a missing cache or the shared EMPTY instance with a new map, so later writes
		// never reach the shared instance.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
			this.cache = new AudioCacheMap();

		this.cache.setListener(new CacheChangeListener(this));

		// Each receiver is created and registered only when its field is null, so a repeated
		// onCreate does not register it twice.
		if(downloaderReceiver==null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.torvavel.templeprayers.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.torvavel.templeprayers.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.torvavel.templeprayers.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.torvavel.templeprayers.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, intentFilter);
		}

		if (this.saverReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.torvavel.templeprayers.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.torvavel.templeprayers.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.torvavel.templeprayers.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null)
			{
				this.registerAppReceiver(this.saverReceiver, intentFilter);
				// Saving and loading state is reset only when the receiver is registered here,
				// since results of earlier requests cannot arrive before that.
				this.saving = false;
				this.savingFile = "";
			}
		}

		if (this.loaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.torvavel.templeprayers.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.torvavel.templeprayers.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.torvavel.templeprayers.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null)
			{
				this.registerAppReceiver(this.loaderReceiver, intentFilter);
				this.loading = false;
				this.loadingFile = "";
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered and their fields cleared so a later onCreate can register
		// them again.
		if(this.downloaderReceiver!=null)
		{
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}

		if (this.saverReceiver != null)
		{
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFile = "";
		}

		if (this.loaderReceiver != null)
		{
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFile = "";
		}

		// The save is started before cache is set to null, because startSaver does nothing without
		// a cache.
		this.startSaver(this.loadedFile);

		if (this.cache != null)
		{
			// Detaching the listener stops the old map from calling back into this service after
			// it is gone.
			this.cache.setListener(null);
		}
		this.cache = null;

	}

	/**
	 * Starts AudioCacheLoader for the file unless the name is empty, there is no cache, or the
	 * same name is already loading.
	 */
	final void startLoader(String filename)
	{
		if (filename != null && filename.length() > 0 &&
				this.cache != null && !filename.equals(this.loadingFile))
		{
			Intent i = new Intent(this, AudioCacheLoader.class);
			i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);

			this.loading = true;
			this.loadingFile = filename;
			this.startService(i);

			if (filename.equals(this.pendingFile))
				this.pendingFile = "";
		}
	}

	/**
	 * Example: with loadedFile "a.dat", requesting "b.dat" sets pendingFile to "b.dat" and saves
	 * "a.dat" without starting a loader; requesting "a.dat" clears pendingFile; with loadedFile
	 * empty, the loader starts at once.
	 */
	public final void requestLoad(String filename)
	{
		if (filename != null && filename.length() > 0)
		{
			if (this.loadedFile != null && this.loadedFile.length() != 0)
			{
				if (!filename.equals(this.loadedFile))
				{
					this.pendingFile = filename;
					this.startSaver(this.loadedFile);
				}
				else this.pendingFile = "";
			}
			else
			{
				this.startLoader(filename);
			}
		}
	}

	/**
	 * Dispatches on the intent action; LOAD_CACHE and SAVE_CACHE fall back to the default cache
	 * file name when no FILENAME extra is given.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String strAction = intent.getAction();
		if(strAction.equals("com.torvavel.templeprayers.AudioCache.action.START"))
		{
			// nothing to do, the service is running
		}
		else if (strAction.equals("com.torvavel.templeprayers.AudioCache.action.LOAD_CACHE"))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename == null || filename.length() == 0) filename =
					"com.torvavel.templeprayers_cache.dat";
			this.startLoader(filename);
		}
		else if (strAction.equals("com.torvavel.templeprayers.AudioCache.action.SAVE_CACHE"))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename == null || filename.length() == 0) filename =
					"com.torvavel.templeprayers_cache.dat";
			this.startSaver(filename);
		}
		else if (strAction.equals("com.torvavel.templeprayers.AudioCache.action.SET_ITEM"))
		{
			// not handled
		}
		else if (strAction.equals("com.torvavel.templeprayers.AudioCache.action.DOWNLOAD"))
		{
			String fromURI = intent.getStringExtra("com.torvavel.templeprayers.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.torvavel.templeprayers.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.torvavel.templeprayers.extra.AUTOPLAY", false);
			// The result of download is not used; outcomes reach the app only through broadcasts.
			this.download(fromURI, overwrite, autoplay);
		}
		else if (strAction.equals("com.torvavel.templeprayers.AudioCache.action.DELETE"))
		{
			String fromURI = intent.getStringExtra("com.torvavel.templeprayers.extra.FROM_URI");
			this.delete(fromURI);
		}
		// START_NOT_STICKY tells Android not to restart the service after it is killed unless new
		// start intents are pending.
		return START_NOT_STICKY;
	}

	/**
	 * Sends a CANCEL action to FileDownloader only when the item is DOWNLOADING; queued or
	 * finished items are left alone.
	 */
	public final void cancelDownload(String fromURI)
	{
		if (this.cache != null && fromURI != null && fromURI.length() > 0)
		{
			CacheState status = this.cache.getStatus(fromURI);
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING)
			{
				Intent intent = new Intent("com.torvavel.templeprayers.FileDownloader.action.CANCEL",
						null, this.getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.torvavel.templeprayers.extra.FROM_URI", fromURI);
				this.startService(intent);
			}
		}
	}

	/**
	 * Returns false when there is no cache, the URI is empty, storage is unavailable or the URI is
	 * not cached. Otherwise it returns true, even if the stored path is empty and nothing was
	 * done.
	 */
	public final boolean delete(String fromURI)
	{
		// if the fromURI is empty, we can't delete anything
		if (this.cache == null || fromURI == null || fromURI.length() <= 0 ||
				!CacheSettings.isStorageAvailable() || !this.cache.isCached(fromURI)) return false;

		String filePath = this.cache.getFilePath(fromURI);
		if (filePath != null && filePath.length() > 0)
		{
			// An existing file is deleted in the background by FileDeleteTask and DeleteCallback
			// reports the result. A file that is already missing is marked not downloaded and
			// READY at once.
			if (new File(filePath).exists())
			{
				DeleteCallback deleteCallback = new DeleteCallback(this, fromURI, filePath);
				new FileDeleteTask(deleteCallback).execute(filePath);
			}
			else
			{
				this.cache.setDownloaded(fromURI, false);
				this.cache.setStatus(fromURI, CacheState.READY);
			}
		}
		return true;
	}

	final void broadcastSaved(String filename)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);
		this.sendBroadcast(i);
	}

	final void broadcastLoaded(String filename)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);
		this.sendBroadcast(i);
	}

	/**
	 * Like broadcastSaved and broadcastLoaded, puts the cache file name in the FILENAME extra.
	 */
	final void broadcastCancelled(String filename)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);
		this.sendBroadcast(i);
	}

	/**
	 * Uses the same ERROR action as the download errors but carries the cache file name in the
	 * FILE extra.
	 */
	final void broadcastFileError(String filename)
	{
		Intent i = new Intent();
		i.setAction("com.torvavel.templeprayers.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILE", filename);
		this.sendBroadcast(i);
	}
}
