/*
 * IntentService that reads the cache file named by the FILENAME extra and reports the outcome by
 * broadcast. Every broadcast echoes the file name so the receiver can match it to its pending
 * load. The file's bytes are unmarshalled into a Parcel and rebuilt as an AudioCacheMap through
 * its CREATOR.
 */
package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads an audio cache from a private file (written by AudioCacheSaver) on its worker thread and
 * broadcasts it with LOADED. A file that does not exist yet loads as an empty cache; a file that
 * cannot be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
		AudioCacheMap cache;
		try
		{
			cache = read(filename);
		}
		catch (FileNotFoundException e)
		{
			cache = new AudioCacheMap();
		}
		catch (IOException | RuntimeException e)
		{
			broadcast("com.torvavel.templeprayers.AudioCacheLoader.broadcast.ERROR", filename, null);
			return;
		}
		broadcast("com.torvavel.templeprayers.AudioCacheLoader.broadcast.LOADED", filename, cache);
	}

	private AudioCacheMap read(String filename) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (FileInputStream in = openFileInput(filename))
		{
			byte[] buffer = new byte[8192];
			// Copies the whole file in 8 KB chunks until read returns -1.
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		}
		Parcel parcel = Parcel.obtain();
		try
		{
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			// Unmarshalling leaves the position at the end, so it is rewound before the map is
			// read.
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		}
		finally
		{
			// The Parcel goes back to the pool even when createFromParcel throws.
			parcel.recycle();
		}
	}

	private void broadcast(String action, String filename, AudioCacheMap cache)
	{
		Intent i = new Intent(action);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);
		if (cache != null) i.putExtra("com.torvavel.templeprayers.extra.AUDIO_CACHE", cache);
		sendBroadcast(i);
	}
}
