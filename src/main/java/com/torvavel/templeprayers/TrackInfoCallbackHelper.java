/*
 * Turns a finished metadata load into the activity's track-info state. It drops loading dialog 3
 * and the current task, takes title and description from the item and artist, album and year from
 * the metadata, then marks the info as showing and opens dialog 2. Every field is set before
 * showDialog(2), so all are in place when that dialog opens.
 */
package com.torvavel.templeprayers;

/**
 * Fills the track-info fields from the item's tag metadata, then replaces loading dialog 3 with
 * track-info dialog 2.
 */
final class TrackInfoCallbackHelper implements MetadataListener {

    final Audio58354 activity;
    final AudioItem item;

    TrackInfoCallbackHelper(Audio58354 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        // With currentTask null, a later cancel of the loading dialog does nothing, since
        // TrackLoadCancelListener only acts on a non-null task.
        this.activity.currentTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Without metadata, artist, album and year are blanked rather than kept from an earlier
        // item.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        // Tag metadata carries no stream stats.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Each new item starts scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
