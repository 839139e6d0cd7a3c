/*
 * Turns a stream-info result into the activity's track-info fields and opens dialog 2. It first
 * removes dialog 3 and clears trackInfoTask. It then builds the title and status text from the
 * stream details, or from the item alone when there are none. It resets artist, album, year and
 * the scroll position, and finally clears pendingTrackInfoItem and shows the dialog.
 */
package com.torvavel.templeprayers;

/**
 * Fills the track-info fields from stream details and then opens dialog 2.
 */
final class Audio58348_StreamInfoCallback implements StreamInfoListener {
	
	final Audio58348		activity;
	/**
	 * Supplies the title and description; the stream result only adds to them.
	 */
	final AudioItem				item;
	
	Audio58348_StreamInfoCallback(Audio58348 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {		
		// Dialog 3 is removed before any field changes.
		this.activity.removeDialog(3);
		
		// Cleared on every result, including empty ones.
		this.activity.trackInfoTask = null;
		
		// This is an identity check, so only the exact instance returned by empty() counts as "no
		// info".
		if(streamInfo != null && streamInfo != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			// The song title goes after a blank line, for example "Station" + sep + sep + "Song".
			// An empty song title leaves just the item title.
			if (streamInfo.getSongTitle().length() > 0) activity.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
			else activity.trackInfoTitle = item.getTitle();
			
			// A status of 0 shows offline and any other value shows online, followed by four
			// listener and bitrate lines.
			activity.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + separator + 
										activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + separator + 
										activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + separator + 
										activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + separator + 
										activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		// Every trackInfo field is assigned on both branches, so nothing from an earlier track
		// carries over.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoDescription = item.getDescription();
		
		// Reset to 0 so that a later Audio58348_ScrollRestoreRunnable scrolls the new text to the
		// top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		// Shown only after every field above is assigned.
		activity.showDialog(2);
	}
}
