package com.torvavel.templeprayers;

/**
 * Fills the track-info fields from the item's tag metadata, then replaces loading dialog 3 with
 * track-info dialog 2.
 */
final class TrackInfoLoadListener implements MetadataListener {

    final Audio58354 activity;
    final AudioItem item;

    TrackInfoLoadListener(Audio58354 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        Audio58354.hideLoadingDialog(this.activity);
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
        this.activity.trackInfoText = this.item.getDetails();
        Audio58354.fillTrackInfoFields(this.activity);
        this.activity.showingTrackInfo = true;
        Audio58354.resetTrackInfoState(this.activity);
        this.activity.showDialog(2);
    }
}
