/*
 * Receives stream metadata for a track and turns it into the Audio58358 activity's track-info
 * fields. Without data it uses just the item's title. With data it joins the item title to the
 * song title and builds a station summary of several lines. In every case the description comes
 * from the item and the pending item is cleared before the dialog opens.
 */
package com.torvavel.templeprayers;

/**
 * Fills the activity's track info from stream metadata and shows dialog 2.
 */
final class Audio58358_StreamInfoCallback implements StreamInfoListener {
    final Audio58358 activity;
    final AudioItem item;

    Audio58358_StreamInfoCallback(Audio58358 audio58358, AudioItem audioItem) {
        this.activity = audio58358;
        this.item = audioItem;
    }

    @Override // com.torvavel.templeprayers.StreamInfoListener
    public final void onStreamInfo(StreamInfo info) {
        // The platform line separator joins the title parts and the summary lines.
        String nl = System.getProperty("line.separator");
        // Dialog 3 and the info task are released before info is looked at.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        // null and the shared empty instance, compared by identity, both mean no stream data; only
        // the item title is used.
        if (info == null || info == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            // length() is called on getSongTitle, so real stream info must carry a non-null song
            // title.
            if (info.getSongTitle().length() > 0) {
                Audio58358 audio58358 = this.activity;
                StringBuilder sb = new StringBuilder();
                AudioItem audioItem = this.item;
                // Example: item title Radio and song Hymn give Radio, two line separators, Hymn.
                audio58358.trackInfoTitle = sb.append(audioItem.getTitle()).append(nl).append(nl).append(info.getSongTitle()).toString();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder shoutcast = new StringBuilder();
            // Five lines: online when status is non-zero, current with unique listeners, peak,
            // max, bitrate.
            shoutcast.append(info.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)).append(nl).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())})).append(nl).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())})).append(nl).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())})).append(nl).append(this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}));
            // Each getString with arguments formats the counts into its resource: the
            // current-listeners string takes two, the others one each.
            this.activity.trackInfoShoutcast = shoutcast.toString();
        }
        // Artist, album and year are always blank for a stream.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll position resets to the top for each new info display.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
