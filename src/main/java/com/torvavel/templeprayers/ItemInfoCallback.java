package com.torvavel.templeprayers;

/**
 * Fills track info from loaded file metadata, then shows dialog 2.
 */
final class ItemInfoCallback implements MetadataListener {
    final AudioItem item;
    final Audio58357 activity;

    ItemInfoCallback(Audio58357 audio58357, AudioItem audioItem) {
        this.activity = audio58357;
        this.item = audioItem;
    }

    @Override // com.torvavel.templeprayers.MetadataListener
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.releaseInfoTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        // With null metadata, artist, album and year are blanked rather than left from an earlier
        // track.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Stream details are always cleared for this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoSource = this.item.getSource();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.refreshPlayerState();
        this.activity.showDialog(2);
    }
}
