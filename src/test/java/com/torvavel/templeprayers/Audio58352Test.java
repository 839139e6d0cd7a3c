/*
 * Drives the Audio58352 page, opened from launcher row 3, through the Host helper as a user would,
 * then checks both the page's views and the state reported by host.audioService(). Each test gets
 * a fresh Host and page from open(). Small helpers read rows as the adapter draws them, the
 * indicator drawables, and the track info dialog. That dialog is filled on a worker thread, so it
 * has to be polled for. Tests that need tags, a status server or a ringtone provider set these up
 * before the action that reads them.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The page of launcher row 3, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class Audio58352Test {

	/**
	 * Both fields are reassigned in open() before every test, and page is replaced again when a
	 * test reopens the page.
	 */
	private Host host;
	private Audio58352 page;

	@Before
	public void open() throws Exception {
		host = new Host();
		page = (Audio58352) host.openRow(3);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so any row can
	 * be read whatever the scroll position.
	 */
	private String rowTitle(int row) {
		ListView list = page.getListView();
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	/**
	 * A row counts as marked when the adapter paints its background a non-transparent color. The
	 * cast assumes a ColorDrawable background; any other drawable throws ClassCastException.
	 */
	private boolean marked(int row) {
		ListView list = page.getListView();
		return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor() != Color.TRANSPARENT;
	}

	/**
	 * Returns the resource id the drawable was created from, so tests can compare it with
	 * R.drawable constants.
	 */
	private int indicator(int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the track info lookup, which runs on a worker thread, to show its dialog. */
	private Dialog trackInfo(int row) throws Exception {
		host.contextItem(row, "Track info");
		// Polls at most 1000 times with a 10 ms sleep, about 10 seconds in all. Each round idles
		// the main looper so that work posted back from the worker can run. The loop ends early
		// once the page sets showingTrackInfo.
		for (int i = 0; i < 1000 && !page.showingTrackInfo; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One more idle runs anything posted after the flag was set. If the flag never came, the
		// latest dialog may be missing or old, and the caller's assertions fail.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static String shown(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// A hidden field comes back as null, so a test can assert that a tag the track lacks is
		// not shown.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() {
		String[] titles = page.getResources().getStringArray(R.array.Audio58352_track_titles);
		String[] descriptions = page.getResources().getStringArray(R.array.Audio58352_track_descriptions);
		ListView list = page.getListView();
		// The adapter holds one row per title, and row 1 is checked against the same index of both
		// resource arrays.
		assertEquals(titles.length, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(titles[1], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(descriptions[1], ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertNotNull(((ImageView) page.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void tappingATrackPlaysItAndTimeAdvances() throws Exception {
		host.tapRow(1);
		host.waitSeconds(2);
		assertEquals(rowTitle(1), text(R.id.track_title));
		// Total time is shown as minutes and seconds, and the seek bar's maximum is the track
		// length in milliseconds, so 2 seconds of play must put progress at 2000 or more.
		assertEquals("0:30", text(R.id.time_total));
		assertEquals("0:02", text(R.id.time_current));
		SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
		assertEquals(Host.TRACK_MILLIS, bar.getMax());
		assertTrue(bar.getProgress() >= 2000);
	}

	@Test
	public void pauseThenPlayResumesAndStopStops() throws Exception {
		// No row is tapped here, so this test relies on a track being current as soon as the page
		// opens.
		host.waitSeconds(1);
		host.tap("pause");
		int paused = host.audioService().getPosition();
		host.waitSeconds(2);
		assertEquals(PlayerState.Paused, host.audioService().getState());
		// While paused, the position must not move during the 2-second wait; after play it must
		// pass the paused value.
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
		// next moves from row 0, current since opening, to row 1, and the marked row must follow
		// the service's current item.
		host.tap("next");
		assertEquals(rowTitle(1), host.audioService().getCurrentItem().getTitle());
		assertTrue(marked(1));
		host.tap("prev");
		assertEquals(rowTitle(0), host.audioService().getCurrentItem().getTitle());
		assertTrue(marked(0));
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		host.seek(15000);
		// Integer division keeps whole seconds, so any position from 15000 to 15999 ms passes,
		// which allows for playback moving on after the seek.
		assertEquals(15, host.audioService().getPosition() / 1000);
		assertEquals("0:15", text(R.id.time_current));
	}

	@Test
	public void indicatorsAndOptionsChangeShuffleAndRepeat() throws Exception {
		// The indicator boxes step a mode and the menu items set one directly; both paths must
		// update the service and the indicator drawable.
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
	public void gotoCurrentTrackScrollsToThePlayingRowAndRefreshReloads() throws Exception {
		host.tapRow(2);
		// Moves the selection away from row 2 first, so goto_current_track has to select it again.
		page.getListView().setSelection(0);
		host.menu("goto_current_track");
		assertEquals(2, page.getListView().getSelectedItemPosition());

		// refresh must build a new Playlist object, hand that same instance to the service, and
		// keep row 2 marked as the playing track.
		Playlist before = page.playlist;
		host.menu("refresh");
		assertNotSame(before, page.playlist);
		assertSame(page.playlist, host.audioService().getPlaylist());
		assertTrue(marked(2));

		// With playback stopped there is no current track, so goto_current_track answers with a
		// toast instead of moving the list.
		host.menu("stop");
		host.menu("goto_current_track");
		assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTagsOfTheTrack() throws Exception {
		// Every asset descriptor counts as one tagged source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// Tags are keyed by the same "asset" string the transform above yields, so track 0 reads
		// this artist, album and year.
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		Dialog dialog = trackInfo(0);
		assertEquals(rowTitle(0), shown(dialog, R.id.title_text));
		assertEquals(page.getResources().getStringArray(R.array.Audio58352_track_descriptions)[0], shown(dialog, R.id.description_text));
		assertEquals("Choir", shown(dialog, R.id.artist_text));
		assertEquals("Hymns", shown(dialog, R.id.album_text));
		assertEquals("1999", shown(dialog, R.id.year_text));
	}

	@Test
	public void trackInfoOfATrackWithoutTagsShowsTitleAndDescriptionOnly() throws Exception {
		// Nothing is registered here, so track 1 has no tags: artist and year must be hidden while
		// title and description still show.
		Dialog dialog = trackInfo(1);
		assertEquals(rowTitle(1), shown(dialog, R.id.title_text));
		assertNotNull(shown(dialog, R.id.description_text));
		assertNull(shown(dialog, R.id.artist_text));
		assertNull(shown(dialog, R.id.year_text));
	}

	@Test
	public void turningTheDeviceWhileATracksInfoIsReadKeepsThePageAndShowsTheTrack() throws Exception {
		// host.turnDuringTrackInfo turns the device while row 0's info is being read; the dialog
		// shown afterwards must still carry row 0's title.
		host.turnDuringTrackInfo(0);
		assertEquals(rowTitle(0), shown(host.dialog(), R.id.title_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsTheServersStatus() throws Exception {
		// Answers status requests on port 8000 with the given line, whose last field is expected
		// at the end of the stream's title.
		HttpServer server = Host.statusServer(8000, "3,1,5,32,2,128,Evening hymn");
		try {
			Dialog dialog = trackInfo(2);
			assertTrue(shown(dialog, R.id.title_text).startsWith(rowTitle(2)));
			// When statusServer returns null, no server runs and only the title prefix, taken from
			// the playlist, is checked.
			if (server != null) {
				assertTrue(shown(dialog, R.id.title_text).endsWith("Evening hymn"));
				// The expected listener line is the metadata_current_listeners string formatted
				// with 3 and 2, both present in the server's reply.
				assertTrue(shown(dialog, R.id.shoutcast_text).contains(page.getString(R.string.metadata_current_listeners, 3, 2)));
			}
		} finally {
			if (server != null) {
				server.stop(0);
			}
		}
	}

	@Test
	public void contextItemsSetTheTrackAsAlarmAndRefuseTheLiveStream() throws Exception {
		// Registers the test MediaStore provider under the media authority, so setting a sound has
		// a store to write to.
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		host.contextItem(1, "Set as alarm sound");
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_ALARM));

		// Row 2 is the live stream, which cannot become a sound; the page answers with a toast
		// that names the ringtone kind.
		host.contextItem(2, "Set as ringtone");
		assertEquals(page.getString(R.string.unable_to_set_live_stream, page.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareItemsShareTheTrackAndAboutOpensItsDialog() throws Exception {
		host.contextItem(1, "Share");
		// host.lastOutside() gives the intent the page sent outside the app, here the share of row
		// 1.
		Intent share = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(page.getString(R.string.listening_to, rowTitle(1)), share.getStringExtra(Intent.EXTRA_TEXT));

		host.menu("about");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
		// The action bar's share button shares what the options menu gave it: the playing track.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		// get(Context, String) looks the chooser model up by history file name, which must match
		// the one the page gives its share action.
		Method get = model.getMethod("get", Context.class, String.class);
		Method intent = model.getMethod("getIntent");
		// setAccessible lets invoke work even when the declaring class itself is not public.
		get.setAccessible(true);
		intent.setAccessible(true);
		share = (Intent) intent.invoke(get.invoke(null, page, "share_history.xml"));
		// The expected text names row 0, the track current since opening, not row 1, which the
		// context menu shared.
		assertEquals(page.getString(R.string.listening_to, rowTitle(0)), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void comingBackFindsThePlaylistAndThePlayingTrack() throws Exception {
		// Row 1 is started, the page is left with back, and launcher row 3 opens a new page
		// instance. The service must still be playing row 1, and the new page must show and mark
		// it.
		host.tapRow(1);
		host.back();
		host.tapRow(3);
		Audio58352 again = (Audio58352) host.current();
		assertNotSame(page, again);
		page = again;
		host.waitSeconds(1);
		assertTrue(host.audioService().isPlaying());
		assertEquals(rowTitle(1), text(R.id.track_title));
		assertTrue(marked(1));
	}
}
