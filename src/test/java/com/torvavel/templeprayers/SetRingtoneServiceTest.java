/*
 * Checks that SetRingtoneService copies a packaged asset track into the media store, marks it with
 * the right sound type and makes it the device default, and that an unreadable track ends in an
 * error broadcast and no default. MediaStoreProvider, registered under the "media" authority,
 * takes the service's insert and hands back ids 1, 2 and so on, and openFile maps each id to a
 * cache file, so the test can later read the bytes the service wrote. setAs starts the service
 * with its three extras and lets the Host settle it. It then reports the action of the last
 * broadcast, which the tests compare with the RINGTONE_SET or ERROR action.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Prefix shared by the service's extra keys and broadcast actions, e.g. P + "ERROR".
	 */
	private static final String P = "com.torvavel.templeprayers.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays the device's MediaStore: keeps each inserted row and a file for its content. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Rows in insert order; the row at index n - 1 was given id n.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id is the row count after adding, so the first insert answers
			// EXTERNAL_CONTENT_URI/1, which the first test expects.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		File file(Uri uri) {
			// Backing file of a row, named by its id: a uri ending in "1" maps to cacheDir/media1,
			// for the service's writes and the test's reads alike.
			return new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opening an id whose file was never written for reading throws FileNotFoundException.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// No row is ever found: query answers null, and delete and update change nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String setAs(Host host, String trackFile, int type) throws Exception {
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra(P + "AUDIO_ITEM", new AudioItem("Tone", trackFile, "", SourceType.ASSET))
				.putExtra(P + "AUDIO_FOLDER", "Audio58348")
				.putExtra(P + "RINGTONE_TYPE", type));
		// The broadcast list is read only after host.settle() returns.
		host.settle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast counts, so any earlier ones sent during the work do not affect
		// the result.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void trackBecomesTheDefaultNotificationSound() throws Exception {
		Host host = new Host();
		// "media" is the authority of MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, so the
		// service's insert and file writes land in this provider.
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		assertEquals(P + "RINGTONE_SET", setAs(host, "tone1.ogg", RingtoneManager.TYPE_NOTIFICATION));

		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		// Id 1 is the first and only row inserted in this test.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), uri);
		ContentValues row = media.rows.get(0);
		assertEquals("Notifications/", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
		assertFalse(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		try (InputStream asset = app.getAssets().open("Audio58348/tone1.ogg")) {
			// The bytes written through the provider must match the asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(media.file(uri).toPath()));
		}
	}

	@Test
	public void trackWhoseAudioCannotBeReadEndsInError() throws Exception {
		Host host = new Host();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// missing.ogg is not among the assets, so the copy cannot succeed; the alarm default must
		// stay unset, so null is expected.
		assertEquals(P + "ERROR", setAs(host, "missing.ogg", RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}
}
