/*
 * Each start intent is either a download request or a CANCEL for a URI. onStartCommand marks a
 * cancelled URI on the main thread at once, while onHandleIntent, working through queued intents
 * one at a time, checks that mark between chunks. The queued CANCEL intent clears the mark when
 * its turn comes. Every result is broadcast with FROM_URI in the default category, and
 * FileDownloaderReceiver maps these results onto cache states.
 */
package com.torvavel.templeprayers;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * IntentService that downloads FROM_URI over HTTP into the file TO_PATH, one request at a time on
 * its worker thread, and broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A response
 * other than 200, or one whose Content-Type starts with an UNACCEPTABLE_MIME_TYPES entry, is an
 * error. A partly written file is deleted on error or cancel.
 */
public class FileDownloader extends IntentService
{
	/**
	 * Action of a start intent that cancels the download named by its FROM_URI extra.
	 */
	private static final String CANCEL = "com.torvavel.templeprayers.FileDownloader.action.CANCEL";
	/**
	 * Prefix of every extra key, e.g. EXTRA + "TO_PATH".
	 */
	private static final String EXTRA = "com.torvavel.templeprayers.extra.";

	// URIs whose download is cancelled: added on the main thread (onStartCommand), read between
	// chunks on the worker thread, and removed when the queued CANCEL intent itself is handled.
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		// The name is given to the worker thread.
		super("FileDownloader");
	}

	/**
	 * Runs on the main thread, so a CANCEL takes effect while a download is busy on the worker
	 * thread; super still queues the CANCEL intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent skips the cancel check and is handed to super unchanged.
		if (intent != null && CANCEL.equals(intent.getAction()))
			this.cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fromURI = intent.getStringExtra(EXTRA + "FROM_URI");
		if (CANCEL.equals(intent.getAction()))
		{
			// Every download queued before this cancel has ended.
			this.cancelled.remove(fromURI);
			// The CANCEL itself broadcasts nothing; the stopped download has already sent
			// CANCELLED.
			return;
		}
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		// DOWNLOADING goes out before any network work, so the item is marked as downloading while
		// the connection opens.
		Intent result = new Intent("com.torvavel.templeprayers.FileDownloader.broadcast.DOWNLOADING");
		result.putExtra(EXTRA + "TO_PATH", toPath);
		broadcast(result, fromURI);

		// Asking for the directory makes the system create it (API 30+).
		getExternalCacheDir();
		File file = new File(toPath);
		// The result of mkdirs is ignored, since it is false when the directory already exists; a
		// real failure surfaces as an IOException when the file is opened.
		file.getParentFile().mkdirs();
		String error = null;
		boolean stopped = false;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(fromURI).openConnection();
			// The Accept header comes from the request's ACCEPT_HEADER extra.
			connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
			// getResponseCode connects and sends the request; an unreachable host throws
			// IOException, which ends in ERROR.
			int code = connection.getResponseCode();
			String type = connection.getContentType();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			// Any code other than 200 is an error, e.g. a 404 response gives "HTTP 404 Not Found".
			if (code != HttpURLConnection.HTTP_OK)
				error = "HTTP " + code + " " + connection.getResponseMessage();
			else if (type != null && unacceptable != null)
			{
				// Prefix match: an entry "text/html" rejects "text/html; charset=UTF-8". The check
				// runs only when the server sent a type and the caller supplied a list.
				for (String mimeType : unacceptable)
					if (type.startsWith(mimeType)) error = "Unacceptable content type " + type;
			}
			if (error == null)
			{
				// try-with-resources closes both streams before the finally block disconnects.
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
				{
					byte[] buffer = new byte[8192];
					// The cancel mark is checked before every read, so a CANCEL takes effect
					// within one 8192-byte chunk. The loop ends when read returns -1 at end of
					// stream, and stopped keeps the result of the last check.
					for (int n; !(stopped = this.cancelled.contains(fromURI)) && (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
			}
		}
		catch (IOException e)
		{
			// Covers connect, read and write failures; the message holds the exception class and
			// its text.
			error = e.toString();
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}

		// On error or cancel the partly written file is removed; when no file was created, delete
		// simply returns false.
		if (error != null || stopped) file.delete();
		// Error takes precedence over cancel, so a failure that coincides with a cancel is
		// reported as ERROR.
		if (error != null)
		{
			result = new Intent("com.torvavel.templeprayers.FileDownloader.broadcast.ERROR");
			result.putExtra(EXTRA + "ERROR_MESSAGE", error);
		}
		else if (stopped) result = new Intent("com.torvavel.templeprayers.FileDownloader.broadcast.CANCELLED");
		else
		{
			result = new Intent("com.torvavel.templeprayers.FileDownloader.broadcast.DOWNLOADED");
			result.putExtra(EXTRA + "TO_PATH", toPath);
			// AUTOPLAY is passed through from the request and is false when the extra is absent.
			result.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		}
		broadcast(result, fromURI);
	}

	private void broadcast(Intent intent, String fromURI)
	{
		// Every result carries the default category and the FROM_URI, which the receiver uses to
		// find the cache entry.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", fromURI);
		sendBroadcast(intent);
	}
}
