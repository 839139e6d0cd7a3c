/*
 * Drives the row-6 page through Host the way a user would: tapping rows and buttons, picking menu
 * and context items, seeking and waiting. It then checks what the page shows against what the
 * audio service reports. Every test starts from the @Before step, so the first track is already
 * playing when a test body runs. The helpers read views by id: shown reads the page's window, text
 * reads any parent such as a list row or a dialog, marked reads a row's background, and icon reads
 * which drawable resource an indicator was made from. Time checks assume Host.waitSeconds moves
 * playback and the page's clock on by the given seconds.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The page of launcher row 6, driven as a user would; opening it plays its first track. */
@RunWith(RobolectricTestRunner.class)
public class Audio58356Test {

	/**
	 * Created anew before each test, so no playback, dialog or toast state is carried from one
	 * test into the next through it.
	 */
	private Host host;
	private Audio58356 page;

	@Before
	public void openPage() throws Exception {
		host = new Host();
		// The cast fails in @Before if row 6 opens some other page, so every test would fail
		// there.
		page = (Audio58356) host.openRow(6);
	}

	/**
	 * Takes any parent view, so the same helper serves list rows (text1, text2) and the info
	 * dialog's scroll view.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String shown(int id) {
		// Looks up through the decor view, so any view in the page's window is found by id.
		return text(page.getWindow().getDecorView(), id);
	}

	private boolean marked(int row) {
		// A row counts as marked when its background colour is anything but transparent;
		// getChildAt indexes laid-out rows, so the row must be on screen.
		return ((ColorDrawable) page.getListView().getChildAt(row).getBackground()).getColor() != Color.TRANSPARENT;
	}

	/** Whether the current time shows otherwise half a second later. */
	private boolean timeBlinks() throws Exception {
		View time = page.findViewById(R.id.time_current);
		// Visibility is read before and after the wait: pauseThenPlayResumesAndStopStops expects
		// it to change while paused and to stay put while playing.
		int before = time.getVisibility();
		host.waitSeconds(0.5);
		return time.getVisibility() != before;
	}

	private int icon(int id) {
		// Compares by the resource id the drawable was created from, so tests match R.drawable ids
		// rather than pixels.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Asks for a row's track info and waits for the info dialog. */
	private View info(int row) throws Exception {
		// Cleared first so the wait below can't be ended by a flag left from an earlier dialog;
		// the second call in trackInfoShowsTheTagsTheSourceHas relies on this.
		page.showingTrackInfo = false;
		host.contextItem(row, "Track info");
		// At most 200 settle rounds, so a dialog that never comes ends the loop and the lookup
		// below fails instead of hanging.
		for (int i = 0; i < 200 && !page.showingTrackInfo; i++) {
			host.settle();
		}
		return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.scrollview);
	}

	@Test
	public void opensWithItsPlaylistOverItsBackground() {
		ListView list = page.getListView();
		// Three rows: two tone assets and the live stream, which later tests reach as row 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tone 2", text(list.getChildAt(1), android.R.id.text1));
		assertEquals("A second placeholder tone.", text(list.getChildAt(1), android.R.id.text2));
		assertNotNull(((ImageView) page.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void tappingATrackPlaysItAndTheTimeAdvances() throws Exception {
		// Row 1 is Tone 2; after 2 s the clock reads 0:02 and the seek bar, in milliseconds, is at
		// least 2000 of the 30000 behind 0:30.
		host.tapRow(1);
		host.waitSeconds(2);
		assertEquals("Tone 2", shown(R.id.track_title));
		assertEquals("0:30", shown(R.id.time_total));
		assertEquals("0:02", shown(R.id.time_current));
		assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 2000);
	}

	@Test
	public void pauseThenPlayResumesAndStopStops() throws Exception {
		// One second of play first, so the paused position is past zero.
		host.waitSeconds(1);
		host.tap("pause");
		// Kept to prove that play resumes from here instead of restarting.
		int at = host.audioService().getPosition();
		assertTrue(timeBlinks());
		assertTrue(host.audioService().isPaused());
		assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
		host.tap("play");
		assertFalse(timeBlinks());
		assertTrue(host.audioService().isPlaying());
		// Each timeBlinks waits 0.5 s and only the second runs while playing, so the position
		// should be at + 500 ms, within 200 ms.
		assertEquals(at + 500, host.audioService().getPosition(), 200);
		// Stop clears the title to the no_track string and sets the clock back to 0:00.
		host.menu("stop");
		assertEquals(PlayerState.Stopped, host.audioService().getState());
		assertEquals(page.getString(R.string.no_track), shown(R.id.track_title));
		assertEquals("0:00", shown(R.id.time_current));
	}

	@Test
	public void nextAndPreviousChangeTrackAndMarkedRow() throws Exception {
		// From Tone 1 at start, next moves to Tone 2 and the mark from row 0 to row 1; prev moves
		// both back.
		host.tap("next");
		assertEquals("Tone 2", shown(R.id.track_title));
		assertTrue(marked(1));
		assertFalse(marked(0));
		host.tap("prev");
		assertEquals("Tone 1", host.audioService().getCurrentItem().getTitle());
		assertTrue(marked(0));
	}

	@Test
	public void movingTheSeekBarSeeks() throws Exception {
		// 15000 ms shows as 0:15; the service position may differ by up to 200 ms.
		host.seek(15000);
		assertEquals(15000, host.audioService().getPosition(), 200);
		assertEquals("0:15", shown(R.id.time_current));
	}

	@Test
	public void indicatorsAndOptionsChangeShuffleAndRepeat() throws Exception {
		// The indicator box turns shuffle on and announces it in a toast; the menu items then set
		// each mode outright, each with its own icon.
		host.tap("indicator_shuffle_box");
		assertEquals(PlaylistMode.SHUFFLE, host.audioService().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		host.menu("shuffle_mode_off");
		// Read through page.playlist here and through the service elsewhere, so both are expected
		// to carry the same modes.
		assertEquals(PlaylistMode.SEQUENTIAL, page.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
		host.menu("shuffle_mode_on");
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));

		// The repeat box gives ONE_TRACK from the starting mode; the items then set all, single
		// and off, each changing the icon.
		host.tap("indicator_repeat_box");
		assertEquals(RepeatMode.ONE_TRACK, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
		host.menu("repeat_mode_all");
		assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
		host.menu("repeat_mode_single");
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
		host.menu("repeat_mode_off");
		assertEquals(RepeatMode.OFF, host.audioService().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_off, icon(R.id.indicator_repeat));
	}

	@Test
	public void gotoCurrentTrackScrollsToItAndRefreshReloads() throws Exception {
		host.tap("next");
		host.menu("goto_current_track");
		// The smooth-scroll target is the playing row 1, and no toast is shown while a track
		// plays.
		assertEquals(1, shadowOf(page.getListView()).getSmoothScrolledPosition());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Refresh must build a new Playlist, hand that same object to the service and keep row 1
		// marked.
		Playlist before = page.playlist;
		host.menu("refresh");
		assertNotSame(before, page.playlist);
		assertSame(page.playlist, host.audioService().getPlaylist());
		assertEquals(3, page.getListAdapter().getCount());
		assertTrue(marked(1));
		// Once stopped, the same item answers with a toast instead of scrolling.
		host.menu("stop");
		host.menu("goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTagsTheSourceHas() throws Exception {
		// Each opening of an asset gives a new descriptor; its place in the package names the asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Opens the asset the page plays, so the key built from its start offset matches the one
		// the retriever sees.
		AssetFileDescriptor afd = page.getAssets().openFd("Audio58356/tone1.ogg");
		DataSource tagged = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// Only Tone 1's source gets tags; Tone 2's asset lies at another offset, so its dialog
		// hides the artist and the year heading.
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hymns");
		ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		View dialog = info(0);
		assertEquals("Tone 1", text(dialog, R.id.title_text));
		assertEquals("Choir", text(dialog, R.id.artist_text));
		assertEquals("Hymns", text(dialog, R.id.album_text));
		assertEquals("1999", text(dialog, R.id.year_text));
		assertEquals("A placeholder tone.", text(dialog, R.id.description_text));

		dialog = info(1);
		assertEquals("Tone 2", text(dialog, R.id.title_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.year_heading).getVisibility());
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
		// The stream is http://localhost:8000/: a status page is served there when the port is free.
		HttpServer server = Host.statusServer(8000, "12,1,40,100,9,128,Evening chant");
		try {
			View dialog = info(2);
			assertTrue(text(dialog, R.id.title_text).startsWith("Live stream"));
			// With this server up, the title ends with the status line's last field and the status
			// text shows its 128 as the bitrate.
			if (server != null) {
				assertTrue(text(dialog, R.id.title_text).endsWith("Evening chant"));
				assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Online"));
				assertTrue(text(dialog, R.id.shoutcast_text).contains("Bitrate: 128 kbps"));
			}
		} finally {
			if (server != null) {
				// Stopped in finally, so a failed assertion still frees the port for later tests.
				server.stop(0);
			}
		}
	}

	@Test
	public void rowSetsNotificationSoundAndSharesTheTrack() throws Exception {
		// Registers the test's MediaStoreProvider under the media authority before any sound is
		// set.
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
		host.contextItem(0, "Set as notification sound");
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_NOTIFICATION));
		host.contextItem(1, "Share");
		// Share leaves the app with an ACTION_SEND intent whose text names the row's track.
		Intent shared = host.lastOutside();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Tone 2", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ringtoneItemsAnswerWithAMessageOnTheLiveStreamOrWithoutStorage() throws Exception {
		// Row 2 is the live stream and gets a refusal toast; unmounting storage then makes an
		// asset row refuse as well.
		host.contextItem(2, "Set as alarm sound");
		assertEquals("A live stream can't be set as alarm sound.", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		host.contextItem(0, "Set as ringtone");
		assertEquals("No external storage: the ringtone can't be set.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsShareTheAppAndShowAbout() throws Exception {
		// Tone 1 has played since opening, so the app share text names it.
		host.menu("share");
		assertEquals("Listening to Tone 1", host.lastOutside().getStringExtra(Intent.EXTRA_TEXT));
		host.menu("about");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
	}

	@Test
	public void comingBackFindsThePlaylistAndThePlayingTrack() throws Exception {
		// Plays Tone 2, leaves with back and reopens row 6 from the launcher; the page then shown
		// must show the same list, title and mark while the service keeps playing.
		host.tapRow(1);
		host.back();
		host.tapRow(6);
		host.waitSeconds(0.5);
		// Reread from Host so the checks below read the page now shown.
		page = (Audio58356) host.current();
		assertEquals(3, page.getListAdapter().getCount());
		assertEquals("Tone 2", shown(R.id.track_title));
		assertTrue(marked(1));
		assertTrue(host.audioService().isPlaying());
	}
}
