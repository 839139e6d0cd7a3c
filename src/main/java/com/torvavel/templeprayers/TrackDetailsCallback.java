package com.torvavel.templeprayers;

/**
 * Fills the track-info fields from loaded metadata for one item, then shows dialog 2.
 */
final class TrackDetailsCallback implements MetadataListener {

	final Audio58348 activity;
	final AudioItem item;

	TrackDetailsCallback( Audio58348 activity, AudioItem item ) {
		
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded( TrackMetadata metadata ) {
		
		activity.removeDialog( 3 );
		
		// The task is done; every field is set again below, so none from an earlier track survives.
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		
		if ( metadata != null ) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		// The dialog's scroll is reset before the flag is set and dialog 2 is shown.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		activity.showDialog( 2 );	
	}
}
