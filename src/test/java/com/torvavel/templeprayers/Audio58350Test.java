/*
 * Robolectric tests that drive the Audio58350 page through a Host, with a new host and page opened
 * before every test. Views are looked up by id name through getIdentifier rather than by R
 * constants, and dialog text is read only when visible, so a hidden field comes back as null.
 * Track info is awaited by polling until a showing dialog that is not a ProgressDialog appears.
 * Besides playback, the tests cover the blinking paused time, turning the device while info loads,
 * and pointing the stream item at a local status server.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of the Audio58350 page, each from the launcher's row 1. */
@RunWith(RobolectricTestRunner.class)
public class Audio58350Test {

	private Host host;
	private Audio58350 page;

	@Before
	public void openPage() throws Exception {
		// Built in @Before, so each test starts from its own host and a page opened from launcher
		// row 1.
		host = new Host();
		page = (Audio58350) host.openRow(1);
	}

	private String text(String idName) {
		return ((TextView) view(page.getWindow().getDecorView(), idName)).getText().toString();
	}

	private View view(View root, String idName) {
		// getIdentifier turns an id name into its resource id for the page's package, so these
		// helpers take names such as "time_current".
		return root.findViewById(page.getResources().getIdentifier(idName, "id", page.getPackageName()));
	}

	private int drawableOf(String idName) {
		return shadowOf(((ImageView) view(page.getWindow().getDecorView(), idName)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the track-info dialog that the page's background lookup opens. */
	private Dialog trackInfo(int row) throws Exception {
		host.contextItem(row, "Track info");
		// Up to 200 settle rounds without sleeping; if no dialog shows, fail ends the test.
		for (int i = 0; i < 200; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			// A ProgressDialog is skipped, so the loop waits past any loading dialog.
			if (d != null && d.isShowing() && !(d instanceof ProgressDialog)) {
				return d;
			}
			host.settle();
		}
		fail("no track info");
		// fail throws, so this return only satisfies the method's return type.
		return null;
	}

	private String shown(Dialog dialog, String idName) {
		TextView v = (TextView) view(dialog.getWindow().getDecorView(), idName);
		// A hidden view reads as null, which lets tests assert that a field is absent.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() {
		ListView list = page.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// getView builds row 1 straight from the adapter, without depending on layout.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Tone 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("A second placeholder tone.", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals(R.drawable.audio58350_background_image, drawableOf("background_image"));
	}

	@Test
	public void tappingATrackPlaysItWithTimeAndSeekBarAdvancing() throws Exception {
		host.tapRow(1);
		host.waitSeconds(2);
		assertEquals("Tone 2", text("track_title"));
		assertEquals("0:30", text("time_total"));
		// Two seconds in, the time reads 0:02 and the label is visible, the steady state the pause
		// test compares against.
		assertEquals("0:02", text("time_current"));
		assertTrue(((SeekBar) view(page.getWindow().getDecorView(), "seekbar")).getProgress() >= 2000);
		assertEquals(View.VISIBLE, view(page.getWindow().getDecorView(), "time_current").getVisibility());
	}

	@Test
	public void pauseBlinksTheTimePlayResumesStopStops() throws Exception {
		host.tapRow(0);
		host.waitSeconds(2);
		host.tap("pause");
		assertTrue(host.audioService().isPaused());
		View time = view(page.getWindow().getDecorView(), "time_current");
		boolean blinked = false;
		// Over one second, in steps of 0.1 s, the label must be hidden at least once while the
		// paused time stays 0:02.
		for (int i = 0; i < 10; i++) {
			host.waitSeconds(0.1);
			blinked |= time.getVisibility() != View.VISIBLE;
		}
		assertTrue(blinked);
		assertEquals("0:02", text("time_current"));
		host.tap("play");
		host.waitSeconds(1);
		assertTrue(host.audioService().isPlaying());
		// Play resumes from 0:02, so one second later the label reads 0:03 and is visible again.
		assertEquals("0:03", text("time_current"));
		assertEquals(View.VISIBLE, time.getVisibility());
		host.menu("stop");
		assertEquals(PlayerState.Stopped, host.audioService().getState());
		// After stop, the title shows the no_track string.
		assertEquals(page.getString(R.string.no_track), text("track_title"));
	}

	@Test
	public void nextAndPreviousChangeTheTrackAndTheMarkedRow() throws Exception {
		host.tapRow(0);
		host.tap("next");
		assertEquals("Tone 2", text("track_title"));
		ListView list = page.getListView();
		// Row 1, built fresh through getView, must carry the current-row background colour.
		assertEquals(0x40E08A1E, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
		host.tap("prev");
		assertEquals("Tone 1", host.audioService().getCurrentItem().getTitle());
		// prev returns to index 0 in both the service and the page's playlist.
		assertEquals(0, page.playlist.getCurrentIndex());
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		host.tapRow(0);
		host.seek(15000);
		assertEquals("0:15", text("time_current"));
		// Only whole seconds are compared, so any position from 15000 to 15999 ms passes.
		assertEquals(15, host.audioService().getPosition() / 1000);
	}

	@Test
	public void indicatorsAndOptionsChangeShuffleAndRepeat() throws Exception {
		host.tap("indicator_shuffle_box");
		// Here the modes are read from page.playlist rather than from the service.
		assertEquals(PlaylistMode.SHUFFLE, page.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf("indicator_shuffle"));
		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, page.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf("indicator_repeat"));
		host.menu("shuffle_mode_off");
		assertEquals(PlaylistMode.SEQUENTIAL, page.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf("indicator_shuffle"));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf("indicator_repeat"));
	}

	@Test
	public void gotoCurrentTrackScrollsToItAndRefreshReloads() throws Exception {
		host.tapRow(2);
		host.menu("stop");
		// Stopped after row 2 was tapped, there is no current track, so a toast answers instead.
		host.menu("goto_current_track");
		assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		host.tapRow(1);
		// Resetting toasts lets assertNull prove that the second goto shows none.
		ShadowToast.reset();
		host.menu("goto_current_track");
		assertNull(ShadowToast.getTextOfLatestToast());
		// The current row 1 becomes the list's selected item.
		assertEquals(1, page.getListView().getSelectedItemPosition());

		Playlist before = page.playlist;
		host.menu("refresh");
		assertNotSame(before, page.playlist);
		assertEquals(3, page.getListView().getAdapter().getCount());
	}

	@Test
	public void trackInfoShowsTheTagsOfAnAsset() throws Exception {
		// Every file descriptor maps to one name, so the tags added below are read for any tone.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		Dialog info = trackInfo(0);
		assertEquals("Tone 1", shown(info, "title_text"));
		assertEquals("A placeholder tone.", shown(info, "description_text"));
		assertEquals("Choir", shown(info, "artist_text"));
		assertEquals("Hymns", shown(info, "album_text"));
		assertEquals("1999", shown(info, "year_text"));
	}

	@Test
	public void trackInfoOfAnUntaggedAssetShowsTitleAndDescriptionOnly() throws Exception {
		// With no transform and no tags, row 1 shows only its title and description.
		Dialog info = trackInfo(1);
		assertEquals("Tone 2", shown(info, "title_text"));
		assertEquals("A second placeholder tone.", shown(info, "description_text"));
		assertNull(shown(info, "artist_text"));
		assertNull(shown(info, "year_text"));
	}

	@Test
	public void turningTheDeviceWhileAnAssetsInfoIsReadKeepsThePageAndShowsTheTrack() throws Exception {
		// After the device is turned during row 0's lookup, the dialog must still show Tone 1.
		host.turnDuringTrackInfo(0);
		assertEquals("Tone 1", shown(host.dialog(), "title_text"));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsServersStatus() throws Exception {
		// Port 0 is passed, and the server's real port is read back below to build the stream's
		// URL.
		HttpServer server = Host.statusServer(0, "3,1,5,32,4,128,Evening prayer");
		try {
			// The page's stream item, pointed at this test's server.
			List<AudioItem> items = new ArrayList<>(page.playlist.getItems());
			AudioItem live = items.get(2);
			// Same title, description and LIVE_STREAM type; only the URL changes, to the test
			// server.
			items.set(2, new AudioItem(live.getTitle(), "http://127.0.0.1:" + server.getAddress().getPort() + "/", live.getDescription(), SourceType.LIVE_STREAM));
			// The playlist is rebuilt through PlaylistExpander under its old id, so the page uses
			// the new item.
			page.playlist = new PlaylistExpander(page.playlist.getId(), items).build();
			Dialog info = trackInfo(2);
			assertTrue(shown(info, "title_text").endsWith("Evening prayer"));
			assertTrue(shown(info, "shoutcast_text").startsWith("Online"));
			// The description still comes from the item, not from the server.
			assertEquals(live.getDescription(), shown(info, "description_text"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void contextMenuSetsRingtoneAndSharesTheTrack() throws Exception {
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		assertTrue(host.contextItem(0, "Set as ringtone"));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE));

		host.contextItem(1, "Share");
		Intent share = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Tone 2"));
	}

	@Test
	public void ringtoneItemsOnTheLiveStreamAnswerUnable() throws Exception {
		host.contextItem(2, "Set as alarm sound");
		assertEquals(page.getString(R.string.unable_to_set_live_stream, page.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
		// No service may be started for a live stream; the toast names the alarm_sound string.
		assertNull(shadowOf(page.getApplication()).peekNextStartedService());
	}

	@Test
	public void optionsShareTheAppAndShowAbout() throws Exception {
		// The options menu is built by hand with MenuBuilder and the page's own panel callbacks,
		// then share is chosen from it.
		com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(page);
		page.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		page.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.share));
		// The share intent is read from the application's shadow.
		Intent share = shadowOf(page.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to"));

		host.menu("about");
		assertNotNull(view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "app_version"));
	}

	@Test
	public void comingBackFindsThePlaylistAndThePlayingTrack() throws Exception {
		host.tapRow(1);
		host.waitSeconds(2);
		host.back();
		// Back leaves the page; reopening row 1 must find index 1 current and Tone 2 still playing
		// past 2.5 s.
		assertFalse(host.current() instanceof Audio58350);
		page = (Audio58350) host.openRow(1);
		assertEquals(3, page.getListView().getAdapter().getCount());
		assertEquals(1, page.playlist.getCurrentIndex());
		assertEquals("Tone 2", text("track_title"));
		assertTrue(host.audioService().isPlaying());
		assertTrue(host.audioService().getPosition() >= 2500);
	}
}
