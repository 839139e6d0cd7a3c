/*
 * Drives the playback service the way the app's pages do. Each test sends a start intent carrying
 * an action that the service names and, optionally, a track index. It then lets the Host settle
 * and checks the service's state and the STATE_CHANGED broadcasts it left behind. Before every
 * test the service is handed a playlist built from the Audio58348 page's resource arrays. Every
 * media source reports Host.TRACK_MILLIS as its length, so idling the main looper past that length
 * finishes a track.
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	/**
	 * Prefix shared by the extra keys that the service reads and writes; a key is this prefix plus
	 * a name such as TRACK_INDEX or STATE.
	 */
	private static final String EXTRA = "com.torvavel.templeprayers.extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void bindWithPagePlaylist() {
		// The Host constructor already binds the service, and bindable hands back that same
		// instance because Host keeps one controller per service class.
		host = new Host();
		service = (AudioService) host.bindable(AudioService.class);
		playlist = new PlaylistExpander(app).setPath("Audio58348/list")
				.setResources(app, R.array.Audio58348_track_files, R.array.Audio58348_track_titles,
						R.array.Audio58348_track_descriptions, R.array.Audio58348_track_types)
				.build();
		// The service is given this very playlist object, so the tests can read indices, items and
		// the player state back from it.
		service.setPlaylist(playlist);
		service.syncPlaylist();
	}

	/**
	 * A negative index leaves TRACK_INDEX out, as pause, stop, next and previous need. settle runs
	 * onStartCommand through Host.dispatch and drains the looper, so the broadcasts exist when
	 * send returns.
	 */
	private void send(String action, int index) throws Exception {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0) {
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
		}
		app.startService(intent);
		host.settle();
	}

	/**
	 * Keeps the STATE extra of every STATE_CHANGED broadcast in send order; Robolectric records
	 * all broadcasts of the test, so the list covers the whole test so far.
	 */
	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(i.getAction())) {
				states.add(i.getStringExtra(EXTRA + "STATE"));
			}
		}
		return states;
	}

	@Test
	public void playsTrackPreparingThenPlaying() throws Exception {
		send(service.getPlayAction(), 1);
		// A first play broadcasts Preparing and then Playing, and nothing else.
		assertEquals(List.of("Preparing", "Playing"), states());
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(playlist.getItem(1).getTitle(), service.getNowPlayingText());
		assertEquals(playlist.getItem(1), service.getCurrentItem());
		assertTrue(service.isPlaying());
	}

	@Test
	public void pausesResumesAndStops() throws Exception {
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), -1);
		assertTrue(service.isPaused());
		assertEquals(PlayerState.Paused, playlist.getPlayerState());
		send(service.getPlayAction(), 0);
		assertTrue(service.isPlaying());
		send(service.getStopAction(), -1);
		// Resuming from pause broadcasts Playing without a second Preparing, and stop ends the
		// list.
		assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
		// After stop no track is held, so the now-playing text is empty.
		assertEquals("", service.getNowPlayingText());
		assertFalse(service.hasTrack());
	}

	@Test
	public void nextAndPreviousChangeTheTrack() throws Exception {
		send(service.getPlayAction(), 0);
		send(service.getNextAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(playlist.getItem(1), service.getCurrentItem());
		send(service.getPreviousAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
	}

	@Test
	public void seeksAndReadsPositionAndDuration() throws Exception {
		send(service.getPlayAction(), 0);
		// seekTo is called directly rather than by intent; settle then runs what the seek posted
		// on the main looper, so the position reads 12000 and the last broadcast is
		// POSITION_CHANGED.
		service.seekTo(12000);
		host.settle();
		assertEquals(12000, service.getPosition());
		assertEquals(Host.TRACK_MILLIS, service.getDuration());
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.torvavel.templeprayers.broadcast.POSITION_CHANGED", last.getAction());
		assertEquals(12000, last.getIntExtra(EXTRA + "SEEK_POSITION", 0));
	}

	/**
	 * Moves the main looper's clock 100 ms past the track length, here 30000 + 100 = 30100 ms, so
	 * the shadow player completes the track; settle then lets the service act on the completion.
	 */
	private void finishTrack() throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS + 100));
		host.settle();
	}

	@Test
	public void completionFollowsTheRepeatMode() throws Exception {
		int last = playlist.size() - 1;
		// ONE_TRACK replays the last track on completion, so the index stays and playback goes on.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), last);
		finishTrack();
		assertEquals(last, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		// The mode changes while the last track still plays, so its next completion wraps to index
		// 0.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		finishTrack();
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.OFF);
		// Play is sent with the last index again because the ALL_TRACKS wrap moved playback to 0.
		send(service.getPlayAction(), last);
		finishTrack();
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void completionFollowsTheShuffledOrder() throws Exception {
		// The expected order is read from a parcel copy, so stepping through it leaves the
		// service's playlist untouched; the copy keeps the shuffled order, as
		// survivesParcelRoundTrip checks.
		playlist.setCurrentIndex(0);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.shuffle();
		List<Integer> order = new ArrayList<>();
		order.add(0);
		android.os.Parcel parcel = android.os.Parcel.obtain();
		playlist.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Playlist copy = new Playlist(parcel);
		while (copy.next(AdvanceReason.COMPLETED)) {
			order.add(copy.getCurrentIndex());
		}
		send(service.getPlayAction(), 0);
		List<Integer> played = new ArrayList<>();
		// Records each index and finishes its track; the loop ends once a completion leaves the
		// service out of Playing, that is after the last track of the order.
		while (service.getState() == PlayerState.Playing) {
			played.add(playlist.getCurrentIndex());
			finishTrack();
		}
		assertEquals(order, played);
	}

	@Test
	public void sourceThatFailsBroadcastsError() throws Exception {
		// The shadow player throws this IOException when given track 2's source, so preparing
		// fails. The service then broadcasts ERROR with a message naming the track and ends up
		// Stopped.
		ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getItem(2).getUri()), new IOException("refused"));
		send(service.getPlayAction(), 2);
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.torvavel.templeprayers.broadcast.ERROR", last.getAction());
		assertTrue(last.getStringExtra(EXTRA + "ERROR_MESSAGE").contains(playlist.getItem(2).getTitle()));
		assertEquals(PlayerState.Stopped, service.getState());
	}
}
