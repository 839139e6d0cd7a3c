/*
 * Checks the Audio58355 page, opened fresh from launcher row 5 before each test, through the Host
 * helper and the page's own views. Current rows are read from the list's laid-out children, where
 * the current row's title is bold, and from the service through host.audioService(). Track info is
 * read from the first showing AlertDialog that appears while the looper settles, because the
 * lookup runs apart from the main thread. The live stream test rebuilds the page's playlist so
 * that its stream entry points at a server on a free port.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Each job of the page Audio58355, opened from its launcher row (row 5). */
@RunWith(RobolectricTestRunner.class)
public class Audio58355Test {

	/**
	 * Reassigned by openPage() before each test; page is reassigned again when the last test
	 * reopens the page.
	 */
	private Host host;
	private Audio58355 page;

	@Before
	public void openPage() throws Exception {
		host = new Host();
		page = (Audio58355) host.openRow(5);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private String rowText(int row, int id) {
		// getChildAt indexes the list's laid-out children counted from the first visible row, so a
		// row number here means a visible row with the list scrolled to the top.
		return ((TextView) page.getListView().getChildAt(row).findViewById(id)).getText().toString();
	}

	private int imageRes(int id) {
		// Returns the drawable resource id the image was created from, for comparison with
		// R.drawable constants.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper until the page shows its track info dialog (the task runs apart). */
	private AlertDialog infoDialog() throws Exception {
		// Up to 100 settle rounds, returning the first showing AlertDialog. A ProgressDialog is
		// itself an AlertDialog, so it is skipped and only the info dialog counts.
		for (int i = 0; i < 100; i++) {
			host.settle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		// Reached only when no info dialog showed within 100 rounds.
		throw new AssertionError("no track info dialog");
	}

	private static String shown(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// A hidden field gives null, so missing tags can be asserted as null.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() {
		ListView list = page.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tone 1", rowText(0, android.R.id.text1));
		assertEquals("A placeholder tone.", rowText(0, android.R.id.text2));
		assertEquals("Live stream", rowText(2, android.R.id.text1));
		// The background is checked by the exact drawable resource the image was created from.
		assertEquals(R.drawable.audio58355_background_image, imageRes(R.id.background_image));
	}

	@Test
	public void tappingATrackPlaysItWithTitleTimesAndSeekBar() throws Exception {
		host.tapRow(1);
		host.waitSeconds(2);
		assertEquals("Tone 2", text(R.id.track_title));
		assertEquals("0:30", text(R.id.time_total));
		assertEquals("0:02", text(R.id.time_current));
		SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
		// Progress is sampled; after 2 more seconds the time must read 0:04 and progress must have
		// grown.
		int progress = bar.getProgress();
		host.waitSeconds(2);
		assertEquals("0:04", text(R.id.time_current));
		assertTrue(bar.getProgress() > progress);
	}

	@Test
	public void pausePlayResumesAndStop() throws Exception {
		// No row is tapped. The page plays from opening, and pause must freeze the position
		// through the next 2 seconds.
		host.waitSeconds(3);
		host.tap("pause");
		assertTrue(host.audioService().isPaused());
		int paused = host.audioService().getPosition();
		host.waitSeconds(2);
		assertEquals(paused, host.audioService().getPosition());
		host.tap("play");
		host.waitSeconds(1);
		assertTrue(host.audioService().isPlaying());
		assertTrue(host.audioService().getPosition() > paused);
		host.menu("stop");
		assertEquals(PlayerState.Stopped, host.audioService().getState());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void nextAndPreviousChangeTheTrackAndTheMarkedRow() throws Exception {
		host.tap("next");
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		// This page marks the current row with a bold title instead of a background color.
		assertEquals(Typeface.BOLD, ((TextView) page.getListView().getChildAt(1).findViewById(android.R.id.text1)).getTypeface().getStyle());
		host.tap("prev");
		assertEquals("Tone 1", host.audioService().getCurrentItem().getTitle());
		// The playlist's own current index must agree with the service.
		assertTrue(page.playlist.isCurrentIndex(0));
		assertEquals(Typeface.BOLD, ((TextView) page.getListView().getChildAt(0).findViewById(android.R.id.text1)).getTypeface().getStyle());
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		host.seek(20000);
		// Allows 200 ms either way around 20000, so a reading of 20150 passes and 20250 fails.
		assertEquals(20000, host.audioService().getPosition(), 200);
		assertEquals("0:20", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatIndicatorsAndOptionsChangeTheMode() throws Exception {
		host.tap("indicator_shuffle_box");
		assertEquals(PlaylistMode.SHUFFLE, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, imageRes(R.id.indicator_shuffle));
		host.menu("shuffle_mode_off");
		assertEquals(PlaylistMode.SEQUENTIAL, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, imageRes(R.id.indicator_shuffle));

		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, imageRes(R.id.indicator_repeat));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, imageRes(R.id.indicator_repeat));
		host.menu("repeat_mode_off");
		assertEquals(R.drawable.ic_indicator_repeat_off, imageRes(R.id.indicator_repeat));
	}

	@Test
	public void gotoCurrentTrackScrollsToThePlayingRowAndRefreshReloads() throws Exception {
		host.tap("next");
		// next does not move the list selection; only goto_current_track takes it from 0 to 1.
		assertEquals(0, page.getListView().getSelectedItemPosition());
		host.menu("goto_current_track");
		assertEquals(1, page.getListView().getSelectedItemPosition());

		Playlist before = page.playlist;
		host.menu("refresh");
		assertNotSame(before, page.playlist);
		// The reloaded playlist must be the same object the service holds, and its current index
		// must stay 1.
		assertSame(page.playlist, host.audioService().getPlaylist());
		assertTrue(page.playlist.isCurrentIndex(1));

		host.menu("stop");
		// Once stopped there is no current track, so goto answers with a toast.
		host.menu("goto_current_track");
		assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTitleDescriptionAndTags() throws Exception {
		// The retriever keys a descriptor source by the descriptor object that the page opens: one key for all.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// One DataSource object, reused for all three tags so they sit under the same key.
		DataSource tagged = DataSource.toDataSource("asset");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		host.contextItem(0, "Track info");
		AlertDialog dialog = infoDialog();
		assertEquals("Tone 1", shown(dialog, R.id.title_text));
		assertEquals("A placeholder tone.", shown(dialog, R.id.description_text));
		assertEquals("Choir", shown(dialog, R.id.artist_text));
		assertEquals("Hymns", shown(dialog, R.id.album_text));
		assertEquals("1999", shown(dialog, R.id.year_text));
	}

	@Test
	public void trackInfoOfASourceWithoutTagsShowsTitleAndDescriptionOnly() throws Exception {
		host.contextItem(1, "Track info");
		AlertDialog dialog = infoDialog();
		assertEquals("Tone 2", shown(dialog, R.id.title_text));
		assertEquals("A second placeholder tone.", shown(dialog, R.id.description_text));
		// A track without tags must have its artist, year and stream status fields hidden.
		assertEquals(null, shown(dialog, R.id.artist_text));
		assertEquals(null, shown(dialog, R.id.year_text));
		assertEquals(null, shown(dialog, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsTheServersStatus() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below through getAddress().
		HttpServer server = Host.statusServer(0, "3,1,5,32,2,128,Evening prayer");
		try {
			// The page's stream item, pointed at this test's server in place of port 8000.
			Playlist p = page.playlist;
			// Copies items 0 and 1, the stream's description, and the playlist's id, modes and
			// owner, so only the stream URL differs. It must be set before the context item is
			// chosen.
			page.playlist = new Playlist(p.getId(), Arrays.asList(p.getItem(0), p.getItem(1), new AudioItem("Live stream",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/", p.getItem(2).getDescription(), SourceType.LIVE_STREAM)),
					p.getLoadMode(), p.getPlaylistMode(), p.getRepeatMode(), p.getOwner());
			host.contextItem(2, "Track info");
			AlertDialog dialog = infoDialog();
			assertTrue(shown(dialog, R.id.title_text).endsWith("Evening prayer"));
			String status = shown(dialog, R.id.shoutcast_text);
			// The status text is the assertion message, so a failure shows what was displayed.
			assertTrue(status, status.startsWith("Online") && status.contains("Listeners: 3") && status.contains("128 kbps"));
			// The description still comes from the copied stream item.
			assertEquals("The stream of the local stream server.", shown(dialog, R.id.description_text));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void setAsRingtoneMakesTheTrackTheDefault() throws Exception {
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		// With the provider registered first, contextItem must answer true and the ringtone
		// default must then be set.
		assertTrue(host.contextItem(1, "Set as ringtone"));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void ringtoneItemsOnTheLiveStreamAnswerUnable() throws Exception {
		host.contextItem(2, "Set as alarm sound");
		// For the live stream, the unable message must name the alarm sound.
		assertEquals(page.getString(R.string.unable_to_set_live_stream, page.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTrackAndAppAndAbout() throws Exception {
		host.contextItem(1, "Share");
		Intent track = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, track.getAction());
		assertEquals("Listening to Tone 2", track.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(page).clickMenuItem(R.id.share);
		// The started intent is read from the application's shadow; it must name Tone 1, current
		// since opening, not the Tone 2 shared just before.
		assertEquals("Listening to Tone 1", shadowOf(page.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		host.menu("about");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void leavingAndComingBackFindsThePlaylistAndPlayingTrack() throws Exception {
		host.tapRow(1);
		host.back();
		// After back, the current activity must no longer be this page, and 2 seconds pass while
		// the service plays on.
		assertFalse(host.current() instanceof Audio58355);
		host.waitSeconds(2);
		host.tapRow(5);
		host.waitSeconds(0.5);
		// Returning must open a new page instance, which the rest of the test reads.
		assertNotSame(page, host.current());
		page = (Audio58355) host.current();
		assertEquals(3, page.getListView().getAdapter().getCount());
		assertTrue(page.playlist.isCurrentIndex(1));
		assertTrue(host.audioService().isPlaying());
		assertEquals("Tone 2", text(R.id.track_title));
		// A time other than 0:00 shows that the new page picks up the running position.
		assertNotEquals("0:00", text(R.id.time_current));
	}
}
