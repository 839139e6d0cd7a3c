/*
 * Maps each source URI to a CacheItem, implementing CacheStore. Writers go through entry, which
 * creates and stores an item on first use. Readers go through getItem, which returns
 * CacheItem.empty() for an unknown URI without storing it. Only state changes reach the listener;
 * progress, path and downloaded changes are silent. Parceling writes one record per item in a
 * fixed field order that CREATOR reads back.
 */
package com.torvavel.templeprayers;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: an item per URI, kept in the app's external cache directory. Setters create
 * the item when the URI has none; each status that is set is reported to the listener. The
 * items travel by Parcel (to the saver, from the loader); the listener does not.
 */
public class AudioCacheMap implements CacheStore, Parcelable
{
	/** A shared empty cache; the service never writes into it. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	private CacheItem entry(String fromURI)
	{
		CacheItem item = this.items.get(fromURI);
		if (item == null)
		{
			// The item from CacheItem.empty() is stored and then mutated by the setters, so this
			// relies on empty() giving a distinct instance per call.
			item = CacheItem.empty();
			this.items.put(fromURI, item);
		}
		return item;
	}

	private void notifyStatus(String fromURI, CacheState status)
	{
		if (this.listener != null) this.listener.onStatusChanged(fromURI, status);
	}

	@Override
	public CacheItem getItem(String fromURI)
	{
		CacheItem item = this.items.get(fromURI);
		// The placeholder is not stored, so contains stays false for this URI.
		return item != null ? item : CacheItem.empty();
	}

	/** The app's cache directory on external storage, where a device's Context.getExternalCacheDir is. */
	@Override
	public String getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.torvavel.templeprayers/cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setProgress(String fromURI, int progress)
	{
		// Progress alone is not reported to the listener; setProgressStatus reports it together
		// with a state.
		entry(fromURI).progress = progress;
	}

	@Override
	public void setProgressStatus(String fromURI, int progress, CacheState status)
	{
		CacheItem item = entry(fromURI);
		item.progress = progress;
		item.state = status;
		notifyStatus(fromURI, status);
	}

	@Override
	public void setStatus(String fromURI, CacheState status)
	{
		entry(fromURI).state = status;
		notifyStatus(fromURI, status);
	}

	@Override
	public void setFilePath(String fromURI, String filePath)
	{
		entry(fromURI).filePath = filePath;
	}

	@Override
	public void setDownloaded(String fromURI, boolean downloaded)
	{
		entry(fromURI).downloaded = downloaded;
	}

	@Override
	public boolean contains(String fromURI)
	{
		return this.items.containsKey(fromURI);
	}

	@Override
	public boolean isCached(String fromURI)
	{
		return getItem(fromURI).isDownloaded();
	}

	@Override
	public CacheState getStatus(String fromURI)
	{
		return getItem(fromURI).getState();
	}

	@Override
	public String getFilePath(String fromURI)
	{
		return getItem(fromURI).filePath;
	}

	@Override
	public String getFileName(String fromURI)
	{
		return new File(getFilePath(fromURI)).getName();
	}

	/** The URI's last path segment, after a hash of the whole URI so that names don't clash. */
	@Override
	public String createPath(String fromURI)
	{
		// Example: a URI whose hashCode is 255 and whose last segment is song.mp3 maps to
		// ff_song.mp3 in the cache directory. A negative hashCode gives eight hex digits, and a
		// URI with no path segment gets the literal suffix null.
		return new File(getCacheDirectory(), Integer.toHexString(fromURI.hashCode()) + "_" +
				Uri.parse(fromURI).getLastPathSegment()).getPath();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The count comes first so CREATOR knows how many records follow.
		dest.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> e : this.items.entrySet())
		{
			CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(item.filePath);
			dest.writeInt(item.downloaded ? 1 : 0);
			dest.writeInt(item.progress);
			// Writing the state by name needs a non-null state; CREATOR turns it back with
			// valueOf.
			dest.writeString(item.state.name());
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			// Items are rebuilt through entry, so a repeated key overwrites the earlier record,
			// and the new map has no listener.
			for (int n = in.readInt(); n > 0; n--)
			{
				CacheItem item = map.entry(in.readString());
				item.filePath = in.readString();
				item.downloaded = in.readInt() != 0;
				item.progress = in.readInt();
				item.state = CacheState.valueOf(in.readString());
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
