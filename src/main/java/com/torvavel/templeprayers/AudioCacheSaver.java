/*
 * Writes a parcelable audio cache into an app-private file off the main thread and reports the
 * outcome by broadcast. The intent names the file and carries the cache. The cache is flattened
 * into a Parcel, and the marshalled bytes become the file's whole content. A SAVED or ERROR
 * broadcast then carries the same file name back, for AudioCacheSaverReceiver to match against the
 * service's savingFile.
 */
package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the audio cache it is given into a private file on its worker thread, as the bytes of a
 * Parcel, and broadcasts SAVED, or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.torvavel.templeprayers.extra.AUDIO_CACHE");
		String result = "com.torvavel.templeprayers.AudioCacheSaver.broadcast.SAVED";
		Parcel parcel = Parcel.obtain();
		try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE))
		{
			cache.writeToParcel(parcel, 0);
			out.write(parcel.marshall());
		}
		catch (IOException e)
		{
			result = "com.torvavel.templeprayers.AudioCacheSaver.broadcast.ERROR";
		}
		finally
		{
			// The pooled Parcel goes back in finally, so it is returned whether or not the write
			// failed.
			parcel.recycle();
		}
		Intent i = new Intent(result);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.torvavel.templeprayers.extra.FILENAME", filename);
		sendBroadcast(i);
	}
}
