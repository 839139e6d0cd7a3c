/*
 * Exercises the Audio58354 page from launcher row 4 through the Host helper, one test per feature
 * of the page. There is no @Before: each test calls open() itself, which lets a test register a
 * content provider before the page exists. View text is read either from a given view or by id
 * name from whatever page host.current() shows, so checks still hold after the page is recreated.
 * Rows are checked as the adapter draws them, by title text and background color. The playing
 * state is checked through host.audioService().
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio58354Test {

	/** The page's row in the launcher list. */
	private static final int ROW = 4;

	/**
	 * A new Host for every test, since JUnit creates a new instance of the class for each test
	 * method.
	 */
	private final Host host = new Host();

	private Audio58354 open() throws Exception {
		return (Audio58354) host.openRow(ROW);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves the view id from its resource name with getIdentifier and reads it from the current
	 * page's window, so it follows host.current() instead of a page captured earlier.
	 */
	private String text(String idName) {
		Audio58354 page = (Audio58354) host.current();
		return text(page.getWindow().getDecorView(), page.getResources().getIdentifier(idName, "id", page.getPackageName()));
	}

	/** The row as the page's adapter draws it. */
	private static View row(Audio58354 page, int position) {
		// Builds a fresh view for the position from the adapter, independent of what the list has
		// laid out.
		return page.getListAdapter().getView(position, null, page.getListView());
	}

	private static boolean marked(Audio58354 page, int position) {
		// Marked means a non-transparent ColorDrawable background; any other background type
		// throws ClassCastException here.
		return ((ColorDrawable) row(page, position).getBackground()).getColor() != Color.TRANSPARENT;
	}

	private static int indicator(Audio58354 page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Asks for a row's track info and waits for the info dialog. */
	private AlertDialog trackInfo(Audio58354 page, int position) throws Exception {
		// Clears the flag first because a test may ask twice on one page. A flag left from the
		// first dialog would end the wait at once and return the old dialog.
		page.showingTrackInfo = false;
		host.contextItem(position, "Track info");
		// Up to 300 host.settle() rounds give the lookup time to finish, and the assertTrue below
		// fails the test if it never does.
		for (int i = 0; i < 300 && !page.showingTrackInfo; i++) {
			host.settle();
		}
		assertTrue(page.showingTrackInfo);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() throws Exception {
		Audio58354 page = open();
		// Three rows, the last being the live stream.
		assertEquals(3, page.getListAdapter().getCount());
		assertEquals("Tone 2", text(row(page, 1), android.R.id.text1));
		assertEquals("A second placeholder tone.", text(row(page, 1), android.R.id.text2));
		assertEquals("Live stream", text(row(page, 2), android.R.id.text1));
		assertNotNull(((ImageView) page.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void tappedTrackPlaysWithItsTimesAdvancing() throws Exception {
		Audio58354 page = open();
		host.tapRow(1);
		// The title must show as soon as the row is tapped, before any time passes.
		assertEquals("Tone 2", text("track_title"));
		assertEquals("0:30", text("time_total"));
		// The extra tenth of a second keeps the clock past 2 seconds, so the current time reads
		// 0:02.
		host.waitSeconds(2.1);
		assertEquals("0:02", text("time_current"));
		assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 2000);
	}

	@Test
	public void pauseThenPlayResumesAndStopStops() throws Exception {
		open();
		host.tapRow(0);
		host.waitSeconds(2);
		host.tap("pause");
		// After play, the position must pass the paused one (about 2000 ms), so playback resumes
		// instead of restarting from zero.
		assertTrue(host.audioService().isPaused());
		int pausedAt = host.audioService().getPosition();
		host.tap("play");
		host.waitSeconds(1);
		assertTrue(host.audioService().isPlaying());
		assertTrue(host.audioService().getPosition() > pausedAt);
		host.menu("stop");
		assertEquals(PlayerState.Stopped, host.audioService().getState());
		assertEquals("0:00", text("time_current"));
	}

	@Test
	public void nextAndPreviousChangeTheTrackAndTheMarkedRow() throws Exception {
		Audio58354 page = open();
		host.tapRow(0);
		host.tap("next");
		assertEquals("Tone 2", text("track_title"));
		// Only the current row carries the mark, so row 0 must lose it when next moves on.
		assertTrue(marked(page, 1));
		assertFalse(marked(page, 0));
		host.tap("prev");
		assertEquals("Tone 1", text("track_title"));
		assertTrue(marked(page, 0));
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		Audio58354 page = open();
		host.tapRow(0);
		host.seek(15000);
		// At least 15000 instead of equal, since playback keeps moving after the seek; the text
		// still shows whole seconds, 0:15.
		assertTrue(host.audioService().getPosition() >= 15000);
		assertEquals("0:15", text("time_current"));
	}

	@Test
	public void indicatorsAndOptionsItemsChangeShuffleAndRepeat() throws Exception {
		Audio58354 page = open();
		host.tap("indicator_shuffle_box");
		// These checks read the page's own playlist while the last one reads the service, so both
		// must follow the same mode changes.
		assertEquals(PlaylistMode.SHUFFLE, page.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(page, R.id.indicator_shuffle));
		host.menu("shuffle_mode_off");
		assertEquals(PlaylistMode.SEQUENTIAL, page.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(page, R.id.indicator_shuffle));
		host.menu("shuffle_mode_on");
		assertEquals(PlaylistMode.SHUFFLE, page.playlist.getPlaylistMode());

		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, page.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(page, R.id.indicator_repeat));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(page, R.id.indicator_repeat));
		host.menu("repeat_mode_off");
		assertEquals(R.drawable.ic_indicator_repeat_off, indicator(page, R.id.indicator_repeat));
		// repeat_mode_single must select ONE_TRACK.
		host.menu("repeat_mode_single");
		assertEquals(RepeatMode.ONE_TRACK, host.audioService().getRepeatMode());
	}

	@Test
	public void gotoCurrentTrackScrollsToItAndRefreshReloadsThePlaylist() throws Exception {
		Audio58354 page = open();
		host.tapRow(1);
		host.menu("goto_current_track");
		// goto_current_track must select row 1, the tapped track.
		assertEquals(1, page.getListView().getSelectedItemPosition());

		Playlist before = page.playlist;
		host.menu("refresh");
		// refresh replaces the Playlist object but keeps its three rows.
		assertNotSame(before, page.playlist);
		assertEquals(3, page.getListAdapter().getCount());

		host.menu("stop");
		host.menu("goto_current_track");
		assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTitleDescriptionAndTheTagsOfTracksThatHaveThem() throws Exception {
		Audio58354 page = open();
		AlertDialog dialog = trackInfo(page, 1);
		View view = dialog.getWindow().getDecorView();
		assertEquals("Tone 2", text(view, R.id.title_text));
		assertEquals("A second placeholder tone.", text(view, R.id.description_text));
		// No metadata is registered yet, so track 1's artist and year fields are GONE.
		assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.year_text).getVisibility());
		// Closes the first dialog before the second lookup.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The device reads tags by the asset's descriptor; from here on every asset has these.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// Tags go under the DataSource built from "asset", the same key the transform gives every
		// descriptor.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		view = trackInfo(page, 0).getWindow().getDecorView();
		assertEquals("Tone 1", text(view, R.id.title_text));
		assertEquals("Choir", text(view, R.id.artist_text));
		assertEquals("Hymns", text(view, R.id.album_text));
		assertEquals("1999", text(view, R.id.year_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsTheServersStatus() throws Exception {
		// Fixed port 8000. When statusServer returns null, only the title prefix and description,
		// both taken from the playlist, are checked.
		HttpServer server = Host.statusServer(8000, "3,1,5,32,2,128,Evening hymn");
		try {
			AlertDialog dialog = trackInfo(open(), 2);
			View view = dialog.getWindow().getDecorView();
			assertTrue(text(view, R.id.title_text).startsWith("Live stream"));
			// The description comes from the playlist and does not depend on the server.
			assertEquals("The stream of the local stream server.", text(view, R.id.description_text));
			if (server != null) {
				assertTrue(text(view, R.id.title_text).endsWith("Evening hymn"));
				assertTrue(text(view, R.id.shoutcast_text).startsWith("Online"));
			}
		} finally {
			if (server != null) {
				server.stop(0);
			}
		}
	}

	@Test
	public void contextItemsSetTheTrackAsRingtoneNotificationAndAlarmSound() throws Exception {
		// The MediaStore test provider must be in place before open(), so that setting sounds can
		// write to it.
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		open();
		// contextItem must answer true for all three items on track 1, and each of the three
		// default sounds must then have a URI.
		assertTrue(host.contextItem(1, "Set as ringtone"));
		assertTrue(host.contextItem(1, "Set as notification sound"));
		assertTrue(host.contextItem(1, "Set as alarm sound"));
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM }) {
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, type));
		}
	}

	@Test
	public void liveStreamCannotBeARingtone() throws Exception {
		Audio58354 page = open();
		// Row 2 is the live stream, so asking for it as ringtone gives the unable toast with the
		// ringtone word.
		host.contextItem(2, "Set as ringtone");
		assertEquals(page.getString(R.string.unable_to_set_live_stream, page.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextItemSharesTheTrack() throws Exception {
		Audio58354 page = open();
		host.contextItem(1, "Share");
		Intent share = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text names Tone 2, the row the context menu was opened on.
		assertEquals("Listening to Tone 2", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuSharesTheAppAndShowsAbout() throws Exception {
		Audio58354 page = open();
		// The options menu share starts a send intent for the current track, Tone 1 since opening,
		// read back through the page's shadow.
		shadowOf(page).clickMenuItem(R.id.share);
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Tone 1", share.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(host.menu("about"));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void comingBackFindsThePlaylistAndThePlayingTrack() throws Exception {
		open();
		host.tapRow(1);
		host.back();
		// Back leaves the page, and tapping launcher row ROW opens a new one. That page must show
		// the same three rows, still mark and title track 1, and the service must keep playing.
		host.tapRow(ROW);
		host.waitSeconds(1);
		Audio58354 page = (Audio58354) host.current();
		assertEquals(3, page.getListAdapter().getCount());
		assertTrue(marked(page, 1));
		assertEquals("Tone 2", text("track_title"));
		assertTrue(host.audioService().isPlaying());
	}
}
