/*
 * Holds a page's tracks and an order array of item indexes, which next and previous walk through.
 * currentIndex is an item index, not a position in order, and position() maps it back. In
 * SEQUENTIAL mode order is 0..n-1; after shuffle() it is a permutation led by the current track.
 * The whole state, player state included, is written to a Parcel, and getEntry gives each track's
 * cache key.
 */
package com.torvavel.templeprayers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A page's tracks with the current track, the play order (sequential or shuffled), the repeat
 * mode and the player's state. The id has the form "folder/name"; asset tracks live in the
 * assets under that folder.
 */
public final class Playlist implements Parcelable {

	/**
	 * Parcelable requires a static field of this name; it rebuilds playlists from a Parcel.
	 */
	public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

	/**
	 * One generator is shared by every shuffle.
	 */
	private static final Random RANDOM = new Random();

	private final String id;
	private final List<AudioItem> items;
	private final PlaylistLoadMode loadMode;
	private final String owner;
	/** The item indexes in play order. */
	private int[] order;
	/**
	 * -1 means there is no current track.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, List<AudioItem> items, PlaylistLoadMode loadMode, PlaylistMode playlistMode,
			RepeatMode repeatMode, String owner) {
		this.id = id;
		// A copy, so later changes to the caller's list do not reach the playlist.
		this.items = new ArrayList<AudioItem>(items);
		this.loadMode = loadMode;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
		this.owner = owner;
		this.order = sequence(this.items.size());
		// currentIndex is still -1 here, so the whole order is shuffled.
		if (playlistMode == PlaylistMode.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; valueOf throws
	 * IllegalArgumentException for a name that matches no constant.
	 */
	Playlist(Parcel in) {
		id = in.readString();
		items = new ArrayList<AudioItem>();
		in.readTypedList(items, AudioItem.CREATOR);
		loadMode = PlaylistLoadMode.valueOf(in.readString());
		owner = in.readString();
		order = in.createIntArray();
		currentIndex = in.readInt();
		playlistMode = PlaylistMode.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		playerState = PlayerState.valueOf(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeTypedList(items);
		dest.writeString(loadMode.name());
		dest.writeString(owner);
		dest.writeIntArray(order);
		dest.writeInt(currentIndex);
		dest.writeString(playlistMode.name());
		dest.writeString(repeatMode.name());
		dest.writeString(playerState.name());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * True when any of the tracks that the two arrays describe is not an asset: such a playlist is
	 * expanded and kept by the page's playlist manager.
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		String[] types = context.getResources().getStringArray(typesRes);
		String[] files = context.getResources().getStringArray(filesRes);
		// Pairs entries by position and stops at the shorter array; e.g. three types and two files
		// check only two pairs.
		for (int i = 0; i < files.length && i < types.length; i++) {
			if (SourceType.fromName(types[i]) != SourceType.ASSET) {
				return true;
			}
		}
		return false;
	}

	/** Nothing has to be set up before playlists are compared. */
	static void prepare() {
	}

	private static int[] sequence(int size) {
		int[] result = new int[size];
		for (int i = 0; i < size; i++) {
			result[i] = i;
		}
		return result;
	}

	public String getId() {
		return id;
	}

	/** The part of the id before its last '/', or "" when it has none. */
	public String getFolder() {
		int slash = id == null ? -1 : id.lastIndexOf('/');
		// e.g. "a/b/c" gives "a/b", and a null id gives "".
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public List<AudioItem> getItems() {
		// A read-only view: callers cannot add or remove tracks through it.
		return Collections.unmodifiableList(items);
	}

	public PlaylistLoadMode getLoadMode() {
		return loadMode;
	}

	/** The class name of the screen that built the playlist. */
	public String getOwner() {
		return owner;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return items.get(index);
	}

	/** The key under which the cache keeps the track at index: its URI. */
	public String getEntry(int index) {
		return items.get(index).getUri();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// The index check keeps -1 from matching when no track is current.
		return index >= 0 && index == currentIndex;
	}

	/** The current track, or null when there is none. */
	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// TextUtils.equals treats two nulls as equal, so a null uri matches an item with no
			// URI.
			if (TextUtils.equals(uri, items.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/** Sequential mode restores the tracks' own order; shuffle() makes a shuffled one. */
	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		if (mode == PlaylistMode.SEQUENTIAL) {
			// A fresh array, sized to the current item count.
			order = sequence(items.size());
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	/** A new random play order that starts with the current track, if there is one. */
	public void shuffle() {
		// Collects every index except the current one; with currentIndex -1 every index is
		// shuffled.
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				rest.add(i);
			}
		}
		Collections.shuffle(rest, RANDOM);
		int n = 0;
		if (isValidIndex(currentIndex)) {
			// Writes into the existing array, whose length matches the items; e.g. 4 items with
			// current 2 could give [2, 3, 0, 1].
			order[n++] = currentIndex;
		}
		for (Integer i : rest) {
			order[n++] = i;
		}
	}

	/**
	 * Linear search for the current track's place in play order; -1 when there is no current
	 * track.
	 */
	private int position() {
		for (int p = 0; p < order.length; p++) {
			if (order[p] == currentIndex) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order and tells whether there is one. A track that ended
	 * plays again under ONE_TRACK; after the last track ALL_TRACKS goes back to the first, and
	 * the other modes stay on the last. With no current track, the first one becomes current.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// Only a track that finished on its own repeats; any other reason under ONE_TRACK still
		// moves on.
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int p = position();
		// With no current track p is -1, so order[0] becomes current. With order [2,0,3,1] and
		// current 3 (p=2), the next track is 1.
		if (p + 1 < order.length) {
			currentIndex = order[p + 1];
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			// Wraps around: from 1, the last track in that example, back to 2.
			currentIndex = order[0];
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous track in play order and tells whether there is one. Before the first
	 * track ALL_TRACKS goes to the last, and the other modes stay on the first. With no current
	 * track, the first one becomes current.
	 */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		int p = position();
		if (p > 0) {
			currentIndex = order[p - 1];
			return true;
		}
		// No current track: start at the first track in play order.
		if (p < 0) {
			currentIndex = order[0];
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			// e.g. order [2,0,3,1] with current 2 goes to 1.
			currentIndex = order[order.length - 1];
			return true;
		}
		return false;
	}

	/** Whether other is this playlist, though maybe another copy of it: the same id. */
	public boolean isSamePlaylist(Playlist other) {
		// Ids are compared with TextUtils.equals, so two playlists without an id count as the
		// same.
		return other != null && TextUtils.equals(id, other.id);
	}

	/** Whether other is this very object. */
	public boolean isSameObject(Object other) {
		return this == other;
	}

	/** Whether other has the same tracks in the same play order. */
	public boolean hasSameOrder(Playlist other) {
		// Items are compared element by element with List.equals, and order index by index;
		// currentIndex, the modes and the state are not compared.
		return other != null && items.equals(other.items) && Arrays.equals(order, other.order);
	}
}
