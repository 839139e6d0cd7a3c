/*
 * Robolectric tests for the Audio58351 page, opened from launcher row 2 through a new Host before
 * each test. A row counts as marked when its background colour is not transparent. Track info is
 * awaited on the page's showingTrackInfo flag, the same flag the track-info listeners clear. The
 * tag test has to match the retriever's shadow to the exact asset region the page opens, so it
 * keys each data source by the file a descriptor points to plus its offset.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio58351Test {

	private Host host;
	private Audio58351 page;

	@Before
	public void openPage() throws Exception {
		host = new Host();
		page = (Audio58351) host.openRow(2);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private int indicator(int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean marked(int row) {
		ListView list = page.getListView();
		View view = list.getAdapter().getView(row, null, list);
		// The row is built fresh through getView; a background that is not a ColorDrawable would
		// make this cast throw.
		return ((ColorDrawable) view.getBackground()).getColor() != Color.TRANSPARENT;
	}

	/** Waits for the track info dialog, which shows once the page's info task has answered. */
	private Dialog trackInfo(int row) throws Exception {
		host.contextItem(row, "Track info");
		// Stops as soon as the page sets showingTrackInfo, after at most 100 rounds of 20 ms, then
		// returns the latest dialog whatever it is.
		for (int i = 0; i < 100 && !page.showingTrackInfo; i++) {
			Thread.sleep(20);
			host.settle();
		}
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		// A hidden view reads as null, so absent tags can be asserted.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() {
		ListView list = page.getListView();
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Live stream", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("The stream of the local stream server.", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		// Checks only that some background drawable is set, not which one.
		assertNotNull(((ImageView) page.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void tappingATrackPlaysItWithItsTimes() throws Exception {
		host.tapRow(1);
		host.waitSeconds(2.5);
		assertEquals("Tone 2", text(R.id.track_title));
		assertEquals("0:30", text(R.id.time_total));
		assertEquals("0:02", text(R.id.time_current));
		// After 2.5 s the label reads 0:02, and progress must lie within 600 ms of 2000, that is
		// 1400 to 2600.
		assertEquals(2000, ((SeekBar) page.findViewById(R.id.seekbar)).getProgress(), 600);
	}

	@Test
	public void pauseThenPlayResumesAndStopStops() throws Exception {
		// No row is tapped; the test waits two seconds and then pauses the current track.
		host.waitSeconds(2);
		host.tap("pause");
		AudioService service = host.audioService();
		assertTrue(service.isPaused());
		int pausedAt = service.getPosition();
		host.tap("play");
		host.waitSeconds(1);
		assertTrue(service.isPlaying());
		// The position must have moved past the point where playback was paused.
		assertTrue(service.getPosition() > pausedAt);
		host.menu("stop");
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void nextAndPreviousChangeTheTrackAndTheMarkedRow() throws Exception {
		host.tap("next");
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		assertTrue(marked(1));
		host.tap("prev");
		assertEquals("Tone 1", host.audioService().getCurrentItem().getTitle());
		assertTrue(marked(0));
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		host.seek(15000);
		assertEquals(15000, host.audioService().getPosition(), 500);
		assertEquals("0:15", text(R.id.time_current));
	}

	@Test
	public void indicatorsAndOptionsChangeShuffleAndRepeat() throws Exception {
		host.tap("indicator_shuffle_box");
		assertEquals(PlaylistMode.SHUFFLE, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		host.menu("shuffle_mode_off");
		assertEquals(PlaylistMode.SEQUENTIAL, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));

		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
	}

	@Test
	public void gotoCurrentTrackScrollsToItAndRefreshReloads() throws Exception {
		ListView list = page.getListView();
		// A list one pixel tall shows a single row, so the first visible position tells where it
		// has scrolled.
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		host.tapRow(2);
		host.settle();
		// Tapping row 2 alone does not scroll the list.
		assertEquals(0, list.getFirstVisiblePosition());
		host.menu("goto_current_track");
		assertEquals(2, list.getFirstVisiblePosition());

		Playlist shown = page.playlist;
		host.menu("refresh");
		assertNotSame(shown, page.playlist);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void trackInfoShowsTheTagsTheAssetHas() throws Exception {
		// The retriever's shadow tells sources by file descriptor; the page opens its own, so they
		// are told by the file they are open on.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				// Reads FileDescriptor's private fd number by reflection, resolves it through
				// /proc/self/fd to the file's path and appends the offset, giving one key per
				// opened asset region.
				Field number = FileDescriptor.class.getDeclaredField("fd");
				number.setAccessible(true);
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))) + "@" + offset;
			} catch (ReflectiveOperationException | IOException e) {
				throw new IllegalStateException(e);
			}
		});
		// Opening the same asset here gives the same path and offset as the page's own open, so
		// tags registered under this key reach the page's read.
		AssetFileDescriptor afd = page.getAssets().openFd("Audio58351/tone1.ogg");
		DataSource tagged = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		afd.close();
		Dialog info = trackInfo(0);
		assertEquals("Tone 1", text(info, R.id.title_text));
		assertEquals("A placeholder tone.", text(info, R.id.description_text));
		assertEquals("Choir", text(info, R.id.artist_text));
		assertEquals("Hymns", text(info, R.id.album_text));
		assertEquals("1999", text(info, R.id.year_text));
		// The next trackInfo call waits on showingTrackInfo, so that flag must be false again
		// after this press, or the loop would return at once.
		info.findViewById(android.R.id.button1).performClick();

		info = trackInfo(1);
		assertEquals("Tone 2", text(info, R.id.title_text));
		// Tone 2 has no registered tags, so its artist and year stay hidden.
		assertEquals(null, text(info, R.id.artist_text));
		assertEquals(null, text(info, R.id.year_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsServerStatus() throws Exception {
		HttpServer server = Host.statusServer(8000, "3,1,5,32,2,128,Evening hymn");
		try {
			Dialog info = trackInfo(2);
			assertEquals("The stream of the local stream server.", text(info, R.id.description_text));
			if (server != null) {
				// Title and stats are joined with the platform line separator; in the status line,
				// 3 shows as listeners and 2 as unique listeners.
				String newline = System.getProperty("line.separator");
				assertEquals("Live stream" + newline + newline + "Evening hymn", text(info, R.id.title_text));
				assertTrue(text(info, R.id.shoutcast_text).startsWith("Online" + newline + "Listeners: 3 (unique: 2)"));
			}
		} finally {
			if (server != null) {
				server.stop(0);
			}
		}
	}

	@Test
	public void setAsSoundTakesAssetsAndRefusesTheLiveStream() throws Exception {
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		// An asset can be set as the alarm sound once the media provider is registered.
		assertTrue(host.contextItem(0, "Set as alarm sound"));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_ALARM));

		// The item still counts as handled for the live stream, but it answers with a refusal
		// toast.
		assertTrue(host.contextItem(2, "Set as ringtone"));
		assertEquals("A live stream can't be set as ringtone.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTrackAndShareAppSendTheTitle() throws Exception {
		host.contextItem(1, "Share");
		Intent track = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, track.getAction());
		assertEquals("Listening to Tone 2", track.getStringExtra(Intent.EXTRA_TEXT));

		// The options-menu share names the current track, Tone 1, not the row shared before.
		host.menu("share");
		Intent app = host.lastOutside();
		assertEquals("Listening to Tone 1", app.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensTheAboutDialog() throws Exception {
		host.menu("about");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void leavingAndComingBackFindsPlaylistAndTrackAsTheyWere() throws Exception {
		host.tapRow(1);
		host.waitSeconds(2);
		host.back();
		// Launcher row 2 reopens this page, which must show the still-playing Tone 2, mark its row
		// and keep all three items.
		host.tapRow(2);
		host.waitSeconds(0.5);
		page = (Audio58351) host.current();
		assertEquals("Tone 2", text(R.id.track_title));
		assertTrue(marked(1));
		assertEquals(3, page.getListView().getAdapter().getCount());
		assertTrue(host.audioService().isPlaying());
		assertTrue(host.audioService().getPosition() > 2000);
	}
}
