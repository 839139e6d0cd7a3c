/*
 * Handles stream info for an item: it removes dialog 3, clears infoTask, fills the track-info
 * fields of Audio58356 and shows dialog 2. Artist, album and year are always blank here. The
 * stream text is built only when real info arrived; otherwise it is left empty.
 */
package com.torvavel.templeprayers;

final class StreamItemCallback implements StreamInfoListener {

	final Audio58356 audio;
	final AudioItem item;


	StreamItemCallback(Audio58356 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		audio.removeDialog(3);
		audio.infoTask = null;
		// StreamInfo.empty() is compared by reference, so only that exact object counts as having
		// no info.
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty song title is appended after a blank line. For example, station "Radio"
			// with song "Hymn" gives "Radio", then an empty line, then "Hymn".
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}

			// Five lines joined by the platform separator: online or offline (any non-zero status
			// counts as online), current/unique listeners, peak, max and bitrate.
			audio.trackInfoShoutcast = (info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + separator + audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) }) + separator + audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) }) + separator + audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) }) + separator + audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) });
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}

		// These fields are set after the branch so that both cases leave the same layout, and
		// pendingInfoItem is cleared before the dialog opens.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingInfoItem = null;
		audio.showDialog(2);
	}
}
