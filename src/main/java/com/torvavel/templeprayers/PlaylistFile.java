/*
 * Saves and restores a Playlist as one JSON object. save() writes the playlist's id, modes, owner,
 * current index, items and a timestamp to a private app file. load() reads the whole file, parses
 * it, and keeps the JSON and its timestamp. getPlaylist() turns the kept JSON back into a
 * Playlist, so it gives null unless load() parsed first. The state field tracks each operation and
 * is volatile, so another thread can set CANCELLED; the checks between steps then stop the work,
 * and FINISHED never replaces CANCELLED.
 */
package com.torvavel.templeprayers;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in a private file of the app, with the time it was written. Loading
 * a missing file throws FileNotFoundException; a file that is not such JSON makes hasFailed()
 * true. Setting state to CANCELLED stops a load or save between its steps.
 */
final class PlaylistFile {

	volatile TaskState state = TaskState.PENDING;
	/** When the file was written, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	void load(Context context, String filename) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = context.openFileInput(filename)) {
			byte[] buffer = new byte[8192];
			// Reads chunks until read returns -1. A cancel between chunks returns with the partial
			// bytes dropped and json left unchanged.
			for (int n; (n = in.read(buffer)) > 0; ) {
				if (state == TaskState.CANCELLED) {
					return;
				}
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// A FileNotFoundException from openFileInput also lands here. The state becomes FAILED
			// unless it is already cancelled, and the exception is rethrown.
			if (state != TaskState.CANCELLED) {
				state = TaskState.FAILED;
			}
			throw e;
		}
		try {
			// The bytes are decoded as UTF-8, matching what save writes. Text that is not a JSON
			// object, or that has no timestamp key, ends as FAILED with no exception leaving load.
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			if (state != TaskState.CANCELLED) {
				state = TaskState.FINISHED;
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
		}
	}

	/** The playlist that load() read, or null when it read none. */
	Playlist getPlaylist(Context context) {
		if (json == null) {
			return null;
		}
		try {
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Every key must be present. getString throws JSONException on a missing key, and
				// valueOf throws IllegalArgumentException on an unknown enum name; either ends in
				// null with FAILED.
				items.add(new AudioItem(o.getString("title"), o.getString("uri"), o.getString("description"),
						SourceType.valueOf(o.getString("type")), o.getString("album"), o.getString("artist"),
						o.getString("year")));
			}
			Playlist result = new Playlist(json.getString("id"), items,
					PlaylistLoadMode.valueOf(json.getString("loadMode")),
					PlaylistMode.valueOf(json.getString("playlistMode")),
					RepeatMode.valueOf(json.getString("repeatMode")), json.getString("owner"));
			// The saved index is restored after construction, since the constructor takes none.
			result.setCurrentIndex(json.getInt("currentIndex"));
			return result;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			return null;
		}
	}

	void save(Context context, String filename) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			JSONArray array = new JSONArray();
			for (AudioItem item : playlist.getItems()) {
				array.put(new JSONObject().put("title", item.getTitle()).put("uri", item.getUri())
						.put("description", item.getDescription()).put("type", item.getSourceType().name())
						.put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
			}
			// The write time is kept in the field as well as in the file, so the caller can read
			// it after save.
			timestamp = System.currentTimeMillis();
			JSONObject o = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
					.put("loadMode", playlist.getLoadMode().name()).put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name()).put("owner", playlist.getOwner())
					.put("currentIndex", playlist.getCurrentIndex()).put("items", array);
			// MODE_PRIVATE replaces any existing file of that name.
			try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				out.write(o.toString().getBytes("UTF-8"));
			}
			if (state != TaskState.CANCELLED) {
				state = TaskState.FINISHED;
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			// A JSON error is rethrown as IOException, the same type the file write throws.
			throw new IOException(e);
		}
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
