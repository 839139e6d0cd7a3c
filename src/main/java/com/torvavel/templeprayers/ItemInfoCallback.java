/*
 * Receives loaded track metadata for one item and fills the activity's track-info fields from it.
 * It then swaps the progress dialog (3) for the info dialog (2). It clears trackInfoTask and
 * pendingTrackItem, so another info request can start.
 */
package com.torvavel.templeprayers;

final class ItemInfoCallback implements MetadataListener {
    final AudioItem item;
    final Audio58358 activity;

    ItemInfoCallback(Audio58358 audio58358, AudioItem audioItem) {
        this.activity = audio58358;
        this.item = audioItem;
    }

    @Override // com.torvavel.templeprayers.MetadataListener
    public final void onMetadataLoaded(TrackMetadata metadata) {
        // The progress dialog is removed before dialog 2 is shown, so the two never appear
        // together.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // When no metadata arrives, artist, album and year become empty strings rather than
        // keeping values from an earlier track.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast details apply only to streams, so they are blanked here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
