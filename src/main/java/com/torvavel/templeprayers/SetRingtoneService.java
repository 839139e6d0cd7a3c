/*
 * Each intent runs on the IntentService worker thread. onHandleIntent reads the item, folder and
 * type extras, open() picks an input stream, install() copies and registers the audio, and
 * RingtoneManager sets the returned URI. One broadcast reports the outcome. The input stream is
 * closed in onHandleIntent by try-with-resources after install has consumed it.
 */
package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * IntentService that makes a track the default ringtone, notification or alarm sound: it copies
 * the track's audio (an asset in AUDIO_FOLDER, or the file its URL names) into the public
 * Ringtones, Notifications or Alarms folder, adds the copy to the MediaStore and sets it with
 * RingtoneManager. Broadcasts RINGTONE_SET, or ERROR when any step fails (setting the default
 * needs the WRITE_SETTINGS permission that the user grants).
 */
public class SetRingtoneService extends IntentService
{
	private static final String PREFIX = "com.torvavel.templeprayers.SetRingtoneService.";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing AUDIO_ITEM extra gives null, and the NullPointerException in open is caught
		// below and reported as ERROR.
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// Without a type extra, the track becomes the ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = PREFIX + "RINGTONE_SET";
		try (InputStream in = open(item, folder))
		{
			RingtoneManager.setActualDefaultRingtoneUri(this, type, install(in, item, type));
		}
		catch (IOException | RuntimeException e)
		{
			// RuntimeException is caught as well, so a SecurityException from setting the default
			// without WRITE_SETTINGS also ends in an ERROR broadcast.
			result = PREFIX + "ERROR";
		}
		Intent i = new Intent(result);
		// A receiver's intent filter must list CATEGORY_DEFAULT to match this broadcast.
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}

	/** The asset at folder/uri (the uri alone when there is no folder), or the URL's content. */
	private InputStream open(AudioItem item, String folder) throws IOException
	{
		// Anything that is not an asset, live streams included, is read from its URI with
		// URL.openStream.
		if (!item.isAsset()) return new URL(item.getUri()).openStream();
		String name = item.getUri();
		// Example: folder "audio" and uri "a.mp3" open the asset "audio/a.mp3"; a null or empty
		// folder opens "a.mp3".
		if (folder != null && folder.length() > 0) name = folder + "/" + name;
		return getAssets().open(name);
	}

	/** Copies the audio into the type's public folder and returns its MediaStore URI. */
	private Uri install(InputStream in, AudioItem item, int type) throws IOException
	{
		// Notification and alarm types pick their own folders; every other type, unknown ones
		// included, uses Ringtones.
		String dir = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		// The last path segment of the URI is both the stored file name and the source of the
		// extension for the MIME lookup.
		String name = new File(item.getUri()).getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// An extension the map doesn't know falls back to audio/mpeg.
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/mpeg");
		// Exactly one of the three flags is true for the three known types; for any other type all
		// three are false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		File file = null;
		// From API 29 the MediaStore places the file by RELATIVE_PATH and DISPLAY_NAME. Earlier
		// releases need the file written first and its path given in DATA.
		if (Build.VERSION.SDK_INT >= 29)
		{
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + "/");
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		}
		else
		{
			file = new File(Environment.getExternalStoragePublicDirectory(dir), name);
			// mkdirs creates the public folder when it is missing. Its result is not checked, so a
			// failure surfaces as the FileOutputStream's IOException.
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file))
			{
				copy(in, out);
			}
			values.put(MediaStore.MediaColumns.DATA, file.getPath());
		}
		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// insert returns null when the row is refused; turning that into an IOException gives an
		// ERROR broadcast.
		if (uri == null) throw new IOException("MediaStore refused " + name);
		// From API 29 the file is written through the MediaStore.
		if (file == null)
		{
			// The stream is closed before the URI is returned, so the data is complete when
			// RingtoneManager gets it.
			try (OutputStream out = resolver.openOutputStream(uri))
			{
				copy(in, out);
			}
		}
		return uri;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1; neither stream is closed here.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
	}
}
