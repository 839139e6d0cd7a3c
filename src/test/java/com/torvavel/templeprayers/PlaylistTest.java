/*
 * Tests Playlist's order rules and its parcel form, and the page playlist managers. These are
 * services reached by start intents whose action is PREFIX plus "action." plus a name, and they
 * report their outcome as broadcasts. Playlists come from the page's resource arrays or from
 * generated asset names through PlaylistExpander, and Host runs the managers' worker threads
 * during settle.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * The action and broadcast prefix differs per page, while all managers share the one extra-key
	 * prefix below.
	 */
	private static final String PREFIX = "com.torvavel.templeprayers.Audio58348.PlaylistManager.";
	private static final String EXTRA = "com.torvavel.templeprayers.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each track uses "t<i>.ogg" for its file, title and description, with type "asset"; size 3
	 * gives t0.ogg, t1.ogg and t2.ogg.
	 */
	private Playlist build(int size, RepeatMode repeat) {
		String[] files = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			files[i] = "t" + i + ".ogg";
			types[i] = "asset";
		}
		return new PlaylistExpander(app).setPath("Audio58348/list").withTracks(files, files, files, types)
				.setRepeatMode(repeat).build();
	}

	/** Sends a request to the page's playlist manager and returns the broadcast it ends with. */
	private Intent request(Host host, String action, Intent extras) throws Exception {
		return request(host, Audio58348_PlaylistManager.class, PREFIX + "action." + action, extras);
	}

	private Intent request(Host host, Class<?> manager, String action, Intent extras) throws Exception {
		// Counting first lets the assertion prove that the request sent at least one new
		// broadcast; the last one sent is taken as its outcome.
		int before = shadowOf(app).getBroadcastIntents().size();
		app.startService(new Intent(action, null, app, manager).putExtras(extras));
		host.settle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(sent.size() > before);
		return sent.get(sent.size() - 1);
	}

	@Test
	public void expandThenLoadGivesTheSameItemsInOrder() throws Exception {
		Host host = new Host();
		// The current playlist starts with only a path, and EXPAND fills it from the arrays given
		// as extras.
		Audio58348_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath("Audio58348/list").build());
		Intent expand = new Intent()
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio58348_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio58348_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio58348_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio58348_track_types)
				.putExtra(EXTRA + "FILENAME", "test_playlist.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		// With SAVE_AFTER_EXPANDING the last broadcast is PLAYLIST_SAVED, while PLAYLIST_EXPANDED
		// was sent earlier.
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", request(host, "EXPAND", expand).getAction());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> (PREFIX + "broadcast.PLAYLIST_EXPANDED").equals(i.getAction())));
		Playlist expanded = Audio58348_PlaylistManager.getCurrentPlaylist();
		String[] titles = app.getResources().getStringArray(R.array.Audio58348_track_titles);
		assertEquals(titles.length, expanded.size());
		assertEquals(titles[1], expanded.getItem(1).getTitle());
		// Track 2 of the page's arrays is a live stream.
		assertTrue(expanded.getItem(2).getSourceType().isLiveStream());

		// Clearing the current playlist makes LOAD's result come only from the file. The result is
		// a new object equal item by item, and its folder is the path's first segment,
		// "Audio58348" from "Audio58348/list".
		Audio58348_PlaylistManager.setCurrentPlaylist(null);
		Intent loaded = request(host, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", "test_playlist.json"));
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", loaded.getAction());
		Playlist read = Audio58348_PlaylistManager.getCurrentPlaylist();
		assertNotSame(expanded, read);
		assertEquals(expanded.getItems(), read.getItems());
		assertEquals("Audio58348", read.getFolder());
	}

	@Test
	public void loadOfMissingOrTooOldFileIsNotLoaded() throws Exception {
		Host host = new Host();
		Intent missing = request(host, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

		Audio58348_PlaylistManager.setCurrentPlaylist(build(2, RepeatMode.OFF));
		request(host, "SAVE", new Intent().putExtra(EXTRA + "FILENAME", "old.json"));
		// The 20 ms sleep makes the saved file older than the 5 ms MAX_AGE_MILLISECS, so LOAD
		// reports STALE instead of loading.
		Thread.sleep(20);
		Intent old = request(host, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", "old.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L));
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", old.getAction());
		assertEquals("STALE", old.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void everyManagerReportsAFileThatIsNoPlaylistAndACancelledExpandOnce() throws Exception {
		Host host = new Host();
		new PlaylistFile(build(2, RepeatMode.OFF)).save(app, "good.json");
		// bad.json holds plain text that cannot be read as a playlist, while good.json was written
		// by PlaylistFile.
		try (OutputStream out = app.openFileOutput("bad.json", 0)) {
			out.write("not a playlist".getBytes("UTF-8"));
		}
		// Pages 58348 to 58358 inclusive, eleven managers, each with its own class and action
		// prefix.
		for (int page = 58348; page <= 58358; page++) {
			String prefix = "com.torvavel.templeprayers.Audio" + page + ".PlaylistManager.";
			Class<?> manager = Class.forName("com.torvavel.templeprayers.Audio" + page + "_PlaylistManager");
			Intent bad = request(host, manager, prefix + "action.LOAD", new Intent().putExtra(EXTRA + "FILENAME", "bad.json"));
			assertEquals(prefix + "broadcast.PLAYLIST_NOT_LOADED", bad.getAction());
			assertEquals("ERROR_LOADING", bad.getStringExtra(EXTRA + "STATUS"));
			assertEquals(prefix + "broadcast.PLAYLIST_LOADED", request(host, manager, prefix + "action.LOAD",
					new Intent().putExtra(EXTRA + "FILENAME", "good.json")).getAction());

			int before = shadowOf(app).getBroadcastIntents().size();
			// Both starts are queued before either runs; together they must give exactly one
			// broadcast, whose status is CANCELLED_EXPANDING, and the prefix serves as the failure
			// message.
			app.startService(new Intent(prefix + "action.CANCEL", null, app, manager));
			app.startService(new Intent(prefix + "action.EXPAND", null, app, manager));
			host.settle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(prefix, before + 1, sent.size());
			assertEquals("CANCELLED_EXPANDING", sent.get(before).getStringExtra(EXTRA + "STATUS"));
		}
	}

	@Test
	public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
		// With OFF, next at the last index returns false and keeps the index, and previous at 0
		// returns false.
		Playlist p = build(3, RepeatMode.OFF);
		p.setCurrentIndex(2);
		assertFalse(p.next(AdvanceReason.COMPLETED));
		assertEquals(2, p.getCurrentIndex());
		p.setCurrentIndex(0);
		assertFalse(p.previous());

		// ONE_TRACK replays index 2 on completion, but a manual next at the end still returns
		// false.
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		p.setCurrentIndex(2);
		assertTrue(p.next(AdvanceReason.COMPLETED));
		assertEquals(2, p.getCurrentIndex());
		assertFalse(p.next(AdvanceReason.MANUAL));

		// ALL_TRACKS wraps both ways, from 2 to 0 and back from 0 to 2.
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(p.next(AdvanceReason.COMPLETED));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(2, p.getCurrentIndex());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceStartingFromTheCurrent() {
		// The shuffled order starts at the current track, 3, and completion visits all six tracks
		// once. With ALL_TRACKS a manual next then wraps to 3 again, and previous returns to the
		// last track of the order.
		Playlist p = build(6, RepeatMode.OFF);
		p.setCurrentIndex(3);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.shuffle();
		Set<Integer> seen = new HashSet<>();
		seen.add(p.getCurrentIndex());
		while (p.next(AdvanceReason.COMPLETED)) {
			seen.add(p.getCurrentIndex());
		}
		assertEquals(6, seen.size());
		int last = p.getCurrentIndex();
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(3, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(last, p.getCurrentIndex());
	}

	@Test
	public void survivesParcelRoundTrip() {
		// The round trip goes through writeParcelable and readParcelable, and the copy keeps the
		// same items, shuffled order, index, repeat mode and player state.
		Playlist p = build(4, RepeatMode.ALL_TRACKS);
		p.setCurrentIndex(1);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.shuffle();
		p.setPlayerState(PlayerState.Paused);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(p, 0);
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader(), Playlist.class);
		assertTrue(copy.isSamePlaylist(p));
		assertTrue(copy.hasSameOrder(p));
		assertEquals(1, copy.getCurrentIndex());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals(PlayerState.Paused, copy.getPlayerState());
	}
}
