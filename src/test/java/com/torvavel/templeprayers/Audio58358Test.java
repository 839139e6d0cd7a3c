/*
 * Drives the row-7 page through Host like the row-6 tests, but each test opens the page itself
 * through open(). Expected texts come from the page's string resources wherever the test can read
 * them. Rows are judged by markedRow, which builds each row fresh from the adapter, so it does not
 * depend on which rows are laid out. Background work, such as the background image and the
 * track-info fetch, is awaited by polling with short waits and a cap, so a missing result fails an
 * assertion instead of hanging. The live-stream test serves a status line on port 8000 when it can
 * bind it.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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

/** The page of launcher row 7, driven as a user would; the page starts its first track itself. */
@RunWith(RobolectricTestRunner.class)
public class Audio58358Test {

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own Host.
	 */
	private final Host host = new Host();

	private Audio58358 open() throws Exception {
		// The cast fails if row 7 opens another page.
		return (Audio58358) host.openRow(7);
	}

	private static String text(Audio58358 page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int drawableOf(Audio58358 page, int id) {
		// The resource id the indicator's drawable was created from, for comparing with R.drawable
		// ids.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The row whose title the list shows as the current track's. */
	private static int markedRow(Audio58358 page) {
		ListView list = page.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView builds a new row, so rows off screen are checked
			// too; a row counts as marked when its background isn't transparent.
			View row = list.getAdapter().getView(i, null, list);
			if (((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT) {
				return i;
			}
		}
		// -1 when no row is marked.
		return -1;
	}

	/** The info dialog, once its background fetch has reached the page. */
	private Dialog infoDialog() throws Exception {
		// Up to 100 tries 0.1 s apart, about 10 s in all; a dialog counts only once it is showing
		// and holds title_text, so any other dialog is passed over.
		for (int i = 0; i < 100; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
				return dialog;
			}
			host.waitSeconds(0.1);
		}
		throw new AssertionError("no track info dialog");
	}

	private static boolean shown(Dialog dialog, int id) {
		// True only for VISIBLE: INVISIBLE and GONE both count as hidden.
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() throws Exception {
		Audio58358 page = open();
		// Row i is checked against entry i of the page's own title and description arrays.
		String[] titles = page.getResources().getStringArray(R.array.Audio58358_track_titles);
		String[] descriptions = page.getResources().getStringArray(R.array.Audio58358_track_descriptions);
		ListView list = page.getListView();
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
			assertEquals(descriptions[i], ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		}
		ImageView background = (ImageView) page.findViewById(R.id.background_image);
		// The background may arrive later, so this polls up to 50 × 0.1 s = 5 s before asserting.
		for (int i = 0; i < 50 && background.getDrawable() == null; i++) {
			host.waitSeconds(0.1);
		}
		assertNotNull(background.getDrawable());
	}

	@Test
	public void tappingATrackPlaysItAndItsTimeAdvances() throws Exception {
		Audio58358 page = open();
		// Row 1 is Tone 2; after 2 s the clock reads 0:02 of 0:30, while the seek bar may trail by
		// up to 100 ms, hence 1900.
		host.tapRow(1);
		host.waitSeconds(2);
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		assertEquals("Tone 2", text(page, R.id.track_title));
		assertEquals("0:30", text(page, R.id.time_total));
		assertEquals("0:02", text(page, R.id.time_current));
		assertTrue(page.seekBar.getProgress() >= 1900);
	}

	@Test
	public void pauseThenPlayResumesAndStopStops() throws Exception {
		Audio58358 page = open();
		// 3 s of play before pausing, so the paused position is well past zero.
		host.waitSeconds(3);
		host.tap("pause");
		AudioService service = host.audioService();
		assertTrue(service.isPaused());
		int pausedAt = service.getPosition();
		// A further second while paused must leave the position exactly as it was.
		host.waitSeconds(1);
		assertEquals(pausedAt, service.getPosition());
		host.tap("play");
		assertTrue(service.isPlaying());
		// Resuming may not move backward; a restart from zero would fail this.
		assertTrue(service.getPosition() >= pausedAt);
		host.menu("stop");
		assertEquals(PlayerState.Stopped, service.getState());
		// Stop clears the title to the no_track string and the clock to 0:00.
		assertEquals(page.getString(R.string.no_track), text(page, R.id.track_title));
		assertEquals("0:00", text(page, R.id.time_current));
	}

	@Test
	public void nextAndPreviousChangeTheTrackAndTheMarkedRow() throws Exception {
		Audio58358 page = open();
		// Next from Tone 1 gives Tone 2 on row 1; prev returns to Tone 1 on row 0.
		host.tap("next");
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		assertEquals(1, markedRow(page));
		host.tap("prev");
		assertEquals("Tone 1", host.audioService().getCurrentItem().getTitle());
		assertEquals(0, markedRow(page));
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		Audio58358 page = open();
		// The service position must land within 500 ms of 15000 and the clock show 0:15.
		host.seek(15000);
		assertTrue(Math.abs(host.audioService().getPosition() - 15000) < 500);
		assertEquals("0:15", text(page, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatIndicatorsAndItemsChangeTheModes() throws Exception {
		Audio58358 page = open();
		AudioService service = host.audioService();
		// The indicator box turns shuffle on; the items then set it off and back on, each checked
		// on the service.
		host.tap("indicator_shuffle_box");
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(page, R.id.indicator_shuffle));
		host.menu("shuffle_mode_off");
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf(page, R.id.indicator_shuffle));
		host.menu("shuffle_mode_on");
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());

		// The repeat box gives ONE_TRACK; the items then go through all, off and single, ending on
		// the mode the box set.
		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf(page, R.id.indicator_repeat));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(page, R.id.indicator_repeat));
		host.menu("repeat_mode_off");
		assertEquals(RepeatMode.OFF, service.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_off, drawableOf(page, R.id.indicator_repeat));
		host.menu("repeat_mode_single");
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
	}

	@Test
	public void gotoCurrentTrackScrollsToThePlayingRowAndWithoutOneSaysSo() throws Exception {
		Audio58358 page = open();
		host.tapRow(2);
		// Selection is moved to 0 first, so reading 2 afterwards can only come from the menu item.
		page.getListView().setSelection(0);
		host.menu("goto_current_track");
		assertEquals(2, page.getListView().getSelectedItemPosition());
		// No toast while a track plays.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		host.menu("stop");
		// Once stopped, the item answers with the no_current_track toast instead.
		host.menu("goto_current_track");
		assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsThePlaylistKeepingThePlayingTrack() throws Exception {
		Audio58358 page = open();
		// Row 1 plays before refresh; afterwards the new playlist must be the service's too and
		// the mark must stay on row 1.
		host.tapRow(1);
		Playlist before = page.playlist;
		host.menu("refresh");
		assertNotSame(before, page.playlist);
		assertEquals(3, page.getListView().getCount());
		assertSame(page.playlist, host.audioService().getPlaylist());
		assertEquals(1, markedRow(page));
	}

	@Test
	public void trackInfoOfATaggedAssetShowsItsTags() throws Exception {
		Audio58358 page = open();
		// Every asset descriptor stands for one tagged source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// The keys match the transform's constant, so the tags hold for whichever asset row is
		// asked; row 1 is used.
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		host.contextItem(1, "Track info");
		Dialog dialog = infoDialog();
		assertEquals("Tone 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Choir", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("Hymns", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
		assertEquals("1999", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
		assertEquals(page.getResources().getStringArray(R.array.Audio58358_track_descriptions)[1],
				((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		// The stream status field stays hidden for a tone asset.
		assertFalse(shown(dialog, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfAnUntaggedAssetShowsTitleAndDescriptionOnly() throws Exception {
		open();
		// No transform or tags are set here, so the dialog shows the title and description and
		// hides the three tag fields.
		host.contextItem(0, "Track info");
		Dialog dialog = infoDialog();
		assertEquals("Tone 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertTrue(shown(dialog, R.id.description_text));
		assertFalse(shown(dialog, R.id.artist_text));
		assertFalse(shown(dialog, R.id.album_text));
		assertFalse(shown(dialog, R.id.year_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsServersStatus() throws Exception {
		Audio58358 page = open();
		// Null when port 8000 can't be bound; then only the parts that don't depend on the server
		// are checked.
		HttpServer server = Host.statusServer(8000, "3,1,7,32,5,128,Evening hymn");
		try {
			host.contextItem(2, "Track info");
			Dialog dialog = infoDialog();
			String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
			assertTrue(title.startsWith("Live stream"));
			assertTrue(shown(dialog, R.id.description_text));
			assertFalse(shown(dialog, R.id.artist_text));
			if (server != null) {
				// Port 8000 was free, so the status came from this test's server.
				assertTrue(title.endsWith("Evening hymn"));
				String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
				assertTrue(status.startsWith(page.getString(R.string.metadata_status_online)));
				// The listener text is the metadata_current_listeners string filled with the
				// status line's first and fifth fields, 3 and 5.
				assertTrue(status.contains(page.getString(R.string.metadata_current_listeners, 3, 5)));
			}
		} finally {
			if (server != null) {
				// Stopped in finally, so the port is freed even when an assertion fails.
				server.stop(0);
			}
		}
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmSound() throws Exception {
		// Registered before the page opens, so it is in place before any sound is set.
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		Audio58358 page = open();
		// Each context item must report true.
		assertTrue(host.contextItem(0, "Set as ringtone"));
		assertTrue(host.contextItem(0, "Set as notification sound"));
		assertTrue(host.contextItem(1, "Set as alarm sound"));
		// Each of the three default sound types now holds a URI.
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM }) {
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, type));
		}
	}

	@Test
	public void ringtoneItemsOnTheLiveStreamAnswerThatItCannot() throws Exception {
		Audio58358 page = open();
		// Row 2 is the stream: the toast is unable_to_set_live_stream filled with the alarm_sound
		// name, and no alarm URI gets set.
		host.contextItem(2, "Set as alarm sound");
		assertEquals(page.getString(R.string.unable_to_set_live_stream, page.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void shareSendsTheTrack() throws Exception {
		Audio58358 page = open();
		host.contextItem(1, "Share");
		Intent share = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is listening_to filled with the row's title, Tone 2.
		assertEquals(page.getString(R.string.listening_to, "Tone 2"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsShareWhatIsPlayingAndShowAbout() throws Exception {
		Audio58358 page = open();
		// Uses the activity's shadow directly rather than Host, and reads the started intent from
		// it.
		shadowOf(page).clickMenuItem(R.id.share);
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(page.getString(R.string.listening_to, "Tone 1"), share.getStringExtra(Intent.EXTRA_TEXT));

		host.menu("about");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void comingBackFindsThePlaylistAndThePlayingTrack() throws Exception {
		open();
		// Tone 2 plays, back goes to the launcher, and after 1 s row 7 is reopened; the service
		// must still play Tone 2 and the page shown must mark row 1.
		host.tapRow(1);
		host.back();
		host.waitSeconds(1);
		host.tapRow(7);
		Audio58358 page = (Audio58358) host.current();
		assertEquals("Tone 2", host.audioService().getCurrentItem().getTitle());
		assertTrue(host.audioService().isPlaying());
		assertEquals("Tone 2", text(page, R.id.track_title));
		assertEquals(3, page.getListView().getCount());
		assertEquals(1, markedRow(page));
	}
}
