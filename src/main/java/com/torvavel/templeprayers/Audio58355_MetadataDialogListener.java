/*
 * Handles the stream information fetched for one AudioItem. It fills Audio58355's info fields from
 * it: a combined title, a multi-line statistics block, the item's description, and blank artist,
 * album and year. Loading dialog 3 is removed and the load task reference cleared first. The info
 * scroll offset is reset and dialog 2 is shown last, after every field is assigned.
 */
package com.torvavel.templeprayers;

/**
 * Fills Audio58355's info fields from stream metadata, then replaces loading dialog 3 with dialog
 * 2.
 */
final class Audio58355_MetadataDialogListener implements StreamInfoListener {

    final Audio58355 activity;

    final AudioItem item;

    Audio58355_MetadataDialogListener(Audio58355 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        // Runs for every result, null included, so the loading dialog never outlives the callback.
        this.activity.removeDialog(3);
        this.activity.loadTask = null;
        // A null result and the empty StreamInfo both mean no metadata. The item title is shown
        // alone and the stats are blank.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the title is the item title, two line separators, then the song title,
            // so a blank line separates them.
            if (info.getSongTitle().length() > 0) {
                Audio58355 target = this.activity;
                StringBuilder titleBuilder = new StringBuilder();
                titleBuilder.append(this.item.getTitle());
                titleBuilder.append(lineSeparator);
                titleBuilder.append(lineSeparator);
                titleBuilder.append(info.getSongTitle());
                target.infoTitle = titleBuilder.toString();
            } else {
                this.activity.infoTitle = this.item.getTitle();
            }

            Audio58355 target = this.activity;
            StringBuilder statsBuilder = new StringBuilder();
            String status;
            // Any nonzero status counts as online.
            if (info.getStatus() != 0) {
                status = this.activity.getString(R.string.metadata_status_online);
            } else {
                status = this.activity.getString(R.string.metadata_status_offline);
            }

            // The stats block has five lines: status, current with unique listeners, peak, max,
            // then bitrate. Single separators join them, with no trailing one.
            statsBuilder.append(status);
            statsBuilder.append(lineSeparator);
            // The resource format strings take the counts as arguments. This one fills both
            // current and unique listeners.
            statsBuilder.append(this.activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
            statsBuilder.append(lineSeparator);
            statsBuilder.append(this.activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            statsBuilder.append(lineSeparator);
            statsBuilder.append(this.activity.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            statsBuilder.append(lineSeparator);
            statsBuilder.append(this.activity.getString(R.string.metadata_bitrate, info.getBitrate()));
            target.infoShoutcast = statsBuilder.toString();
        } else {
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoShoutcast = "";
        }

        // Stream metadata has no artist, album or year, so these are cleared rather than left from
        // an earlier item.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoDescription = this.item.getDescription();
        // Zero makes the info view open at its top rather than at the previous item's offset.
        this.activity.infoScrollY = 0;
        // These flags and all fields above are set before showDialog(2), which is the final step.
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
