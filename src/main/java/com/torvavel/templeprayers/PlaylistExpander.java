/*
 * Collects a playlist's parts through chained setters, each of which returns this, and build()
 * joins them. build() starts from a copy of the starting items, then adds one AudioItem per entry
 * of files, taking the title, description and type at the same index. It wraps the list in a
 * Playlist with the id, modes and owner. The state field is volatile, so a cancel() from another
 * thread is seen by build(), which checks it before the loop, before each track and after
 * constructing the Playlist.
 */
package com.torvavel.templeprayers;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: a page builds its raw playlist with it (id, modes, owner and, for an
 * all-asset page, the tracks from its resources), and a playlist manager expands a raw playlist
 * with it, one item per track of the page's four arrays. build() can be cancelled from another
 * thread.
 */
public final class PlaylistExpander {

	private String id;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Empty until withTracks, so a build with no tracks gives only the starting items.
	 */
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] trackTypes = new String[0];
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner = "";
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * The context is not kept; id stays null until setPath.
	 */
	public PlaylistExpander(Context context) {
	}

	/** Starts from a raw playlist's id and items. */
	public PlaylistExpander(String id, List<AudioItem> items) {
		this.id = id;
		// The elements are copied into this list, so later changes to the caller's list don't
		// reach build().
		this.items.addAll(items);
	}

	/** The playlist's id, "folder/name". */
	public PlaylistExpander setPath(String id) {
		this.id = id;
		return this;
	}

	/** The tracks from the ids of the page's files, titles, descriptions and types arrays. */
	public PlaylistExpander setResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources res = context.getResources();
		return withTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
				res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	/** The tracks from four parallel arrays; a missing title or description is empty. */
	public PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		// The arrays are kept as given; the length of files alone sets the track count.
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode mode) {
		loadMode = mode;
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	/** The class name of the screen the playlist belongs to. */
	public PlaylistExpander setOwner(String className) {
		owner = className;
		return this;
	}

	/** The playlist: the starting items, then one item per track; null once cancelled. */
	public Playlist build() {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> result = new ArrayList<AudioItem>(items);
		for (int i = 0; i < files.length; i++) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			// A titles or descriptions array shorter than files gives empty strings. For example,
			// 3 files with 2 titles give track 2 an empty title. trackTypes has no such guard, so
			// it must be at least as long as files, and fromName throws on an unknown type.
			result.add(new AudioItem(i < titles.length ? titles[i] : "", files[i],
					i < descriptions.length ? descriptions[i] : "", SourceType.fromName(trackTypes[i])));
		}
		Playlist playlist = new Playlist(id, result, loadMode, playlistMode, repeatMode, owner);
		// A cancel that arrives while the Playlist is built still makes build return null.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		return playlist;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
