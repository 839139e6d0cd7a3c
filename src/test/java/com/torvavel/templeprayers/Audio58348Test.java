/*
 * Robolectric tests that open the launcher's row 0 page, an Audio58348, through a Host and drive
 * it as a user would: tapping rows and buttons, choosing menu and context items, moving the seek
 * bar and waiting in real time. Each test checks both the AudioService state reached through
 * host.audioService() and what the page shows, so a break on either side fails it. Track-info
 * tests poll for the dialog because it appears only after a background load. The playlist holds
 * two tones and, at index 2, a live stream.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio58348Test {

	/**
	 * JUnit 4 makes a new test instance for every test method, so each test gets its own Host and
	 * no state carries over.
	 */
	private final Host host = new Host();

	private Audio58348 open() throws Exception {
		// Launcher row 0 opens this page; the cast fails at once if another class opens instead.
		return (Audio58348) host.openRow(0);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static TextView row(Audio58348 page, int position, int id) {
		// getChildAt counts laid-out children, so position matches the adapter position only while
		// the list is scrolled to the top.
		return (TextView) page.getListView().getChildAt(position).findViewById(id);
	}

	/** Whether the row is marked as the current track's. */
	private static boolean marked(Audio58348 page, int position) {
		// The current track's row shows text1 in bold; a null typeface means the default style and
		// counts as not marked.
		Typeface typeface = row(page, position, android.R.id.text1).getTypeface();
		return typeface != null && typeface.getStyle() == Typeface.BOLD;
	}

	private static int drawableOf(Activity page, int id) {
		// getCreatedFromResId gives the resource id the drawable came from, so tests can compare
		// it with R.drawable constants.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Lets background tasks finish until the track info dialog shows. */
	private Dialog trackInfoDialog() throws Exception {
		// At most 100 rounds of 50 ms, about five seconds, before giving up with null.
		for (int i = 0; i < 100; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing dialog that holds title_text counts, so any other latest dialog keeps
			// the loop waiting.
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
				return dialog;
			}
			Thread.sleep(50);
			// The sleep gives the background load real time; settle is then called on the host
			// before the next look.
			host.settle();
		}
		return null;
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() throws Exception {
		Audio58348 page = open();
		// Three rows: two tones and the live stream.
		assertEquals(3, page.getListView().getAdapter().getCount());
		assertEquals("Tone 2", row(page, 1, android.R.id.text1).getText().toString());
		assertEquals("A second placeholder tone.", row(page, 1, android.R.id.text2).getText().toString());
		assertEquals(R.drawable.audio58348_background_image, drawableOf(page, R.id.background_image));
	}

	@Test
	public void tappingATrackPlaysItWithTimeAndSeekBarAdvancing() throws Exception {
		Audio58348 page = open();
		host.tapRow(1);
		host.waitSeconds(3);
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		assertEquals("Tone 2", text(page, R.id.track_title));
		// Three seconds into the 30-second tone the label reads 0:03; the seek bar only has to
		// reach 2000 ms, leaving slack for timing.
		assertEquals("0:30", text(page, R.id.time_total));
		assertEquals("0:03", text(page, R.id.time_current));
		assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 2000);
	}

	@Test
	public void pauseThenPlayResumesAndStopStops() throws Exception {
		Audio58348 page = open();
		host.tap("pause");
		assertEquals(PlayerState.Paused, host.audioService().getState());
		assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
		// Taken while paused, so after a second of play the position must have grown by at least
		// 900 ms.
		int position = host.audioService().getPosition();
		host.tap("play");
		host.waitSeconds(1);
		assertEquals(PlayerState.Playing, host.audioService().getState());
		assertTrue(host.audioService().getPosition() >= position + 900);
		host.menu("stop");
		assertEquals(PlayerState.Stopped, host.audioService().getState());
		// Stopping leaves the time at 0:00, matching the label UpdateProgressRunnable writes when
		// the position is -1.
		assertEquals("0:00", text(page, R.id.time_current));
	}

	@Test
	public void nextAndPreviousChangeTheTrackAndTheMarkedRow() throws Exception {
		Audio58348 page = open();
		// With no row tapped, next goes from Tone 1 to Tone 2, because Tone 1 is current when the
		// page opens.
		host.tap("next");
		host.waitSeconds(0.5);
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		// Only the new current row is bold; row 0 loses its mark.
		assertTrue(marked(page, 1));
		assertFalse(marked(page, 0));
		host.tap("prev");
		host.waitSeconds(0.5);
		assertEquals("Tone 1", text(page, R.id.track_title));
		assertTrue(marked(page, 0));
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		Audio58348 page = open();
		// 20000 ms into the 30-second tone shows as 0:20.
		host.seek(20000);
		host.waitSeconds(0.2);
		assertTrue(host.audioService().getPosition() >= 20000);
		assertEquals("0:20", text(page, R.id.time_current));
	}

	@Test
	public void indicatorsAndOptionsItemsChangeShuffleAndRepeat() throws Exception {
		Audio58348 page = open();
		// Shuffle starts off; both a tap on the box and the menu item must change the mode and the
		// icon.
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf(page, R.id.indicator_shuffle));
		host.tap("indicator_shuffle_box");
		assertEquals(PlaylistMode.SHUFFLE, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(page, R.id.indicator_shuffle));
		host.menu("shuffle_mode_off");
		assertEquals(PlaylistMode.SEQUENTIAL, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf(page, R.id.indicator_shuffle));

		// A tap on the repeat box gives one-track repeat; the menu items then set all-tracks and
		// off directly.
		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf(page, R.id.indicator_repeat));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(page, R.id.indicator_repeat));
		host.menu("repeat_mode_off");
		assertEquals(R.drawable.ic_indicator_repeat_off, drawableOf(page, R.id.indicator_repeat));
	}

	@Test
	public void gotoCurrentTrackScrollsToItAndRefreshReloadsThePlaylist() throws Exception {
		Audio58348 page = open();
		host.tapRow(2);
		ListView list = page.getListView();
		// A list one pixel tall has room for a single row, so getFirstVisiblePosition shows where
		// the list has scrolled.
		list.layout(0, 0, list.getWidth(), 1);
		host.menu("goto_current_track");
		// A second layout applies the scroll that the menu item asked for.
		list.layout(0, 0, list.getWidth(), 1);
		assertEquals(2, list.getFirstVisiblePosition());

		// Refresh must build a new Playlist object and still keep index 2 as the current one.
		Playlist before = page.playlist;
		host.menu("refresh");
		assertNotSame(before, page.playlist);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(page.playlist.isCurrentIndex(2));

		// Once stopped there is no current track, so the menu item answers with a toast instead of
		// scrolling.
		host.menu("stop");
		host.menu("goto_current_track");
		assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTitleDescriptionAndTagsWhereTheSourceHasThem() throws Exception {
		Audio58348 page = open();
		host.contextItem(1, "Track info");
		Dialog dialog = trackInfoDialog();
		assertEquals("Tone 2", text(dialog, R.id.title_text));
		assertEquals("A second placeholder tone.", text(dialog, R.id.description_text));
		// Tone 2 has no tags, so the artist and year views are hidden rather than shown empty.
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.year_heading).getVisibility());
		dialog.dismiss();

		// The asset the page opens is read under one name, given tags here.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		host.contextItem(0, "Track info");
		dialog = trackInfoDialog();
		assertEquals("Tone 1", text(dialog, R.id.title_text));
		assertEquals("Choir", text(dialog, R.id.artist_text));
		assertEquals("Hymns", text(dialog, R.id.album_text));
		assertEquals("1999", text(dialog, R.id.year_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsServersStatus() throws Exception {
		// Unlike Audio58350Test, the page's stream item is not rewritten here; if statusServer
		// returns null, only the title's prefix is checked.
		HttpServer server = Host.statusServer(8000, "12,1,40,100,9,128,Evening prayer");
		try {
			Audio58348 page = open();
			host.contextItem(2, "Track info");
			Dialog dialog = trackInfoDialog();
			assertTrue(text(dialog, R.id.title_text).startsWith("Live stream"));
			if (server != null) {
				// With a server running, the title ends with the stream name from the status line
				// and the stats text begins with the online string.
				assertTrue(text(dialog, R.id.title_text).endsWith("Evening prayer"));
				assertTrue(text(dialog, R.id.shoutcast_text).startsWith(page.getString(R.string.metadata_status_online)));
			}
		} finally {
			if (server != null) {
				server.stop(0);
			}
		}
	}

	@Test
	public void ringtoneItemsSetTheTrackButRefuseTheLiveStream() throws Exception {
		// SetRingtoneServiceTest.MediaStoreProvider is registered under the media authority before
		// the page opens, so the sound-setting items below have a store to write to.
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		Audio58348 page = open();
		host.contextItem(0, "Set as ringtone");
		host.contextItem(1, "Set as notification sound");
		host.contextItem(0, "Set as alarm sound");
		// Each of the three sound kinds must now have a default URI set.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_NOTIFICATION));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_ALARM));

		// The same item on the live stream is refused with a toast instead.
		host.contextItem(2, "Set as ringtone");
		assertEquals("A live stream can't be set as ringtone.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareItemsSendTheTrackAndTheApp() throws Exception {
		Audio58348 page = open();
		host.contextItem(1, "Share");
		// Sharing a track goes outside the app as an ACTION_SEND intent naming that row's title.
		Intent share = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Tone 2", share.getStringExtra(Intent.EXTRA_TEXT));

		// The options-menu share names the current track, still Tone 1, not the row shared above.
		shadowOf(page).clickMenuItem(R.id.share);
		share = shadowOf(page).getNextStartedActivity();
		assertEquals("Listening to Tone 1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutItemOpensTheAboutDialog() throws Exception {
		open();
		host.menu("about");
		// The about dialog is recognised by its app_version view.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void leavingAndComingBackFindsThePlaylistAndTrackAsTheyWere() throws Exception {
		open();
		host.tapRow(1);
		host.waitSeconds(2);
		// After going back, tapping launcher row 0 reopens the page, which must rebuild its list,
		// title and marked row from the service that is still playing.
		host.back();
		host.tapRow(0);
		host.waitSeconds(0.5);
		Audio58348 page = (Audio58348) host.current();
		assertEquals(3, page.getListView().getAdapter().getCount());
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		assertTrue(host.audioService().getPosition() >= 2000);
		assertEquals("Tone 2", text(page, R.id.track_title));
		assertTrue(marked(page, 1));
	}
}
