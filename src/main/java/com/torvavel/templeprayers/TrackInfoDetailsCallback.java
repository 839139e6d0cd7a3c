package com.torvavel.templeprayers;

/**
 * Fills the track-info fields from loaded metadata for one item, then shows dialog 2.
 */
final class TrackInfoDetailsCallback implements MetadataListener {

	final Audio58349 activity;
	final AudioItem item;

	TrackInfoDetailsCallback( Audio58349 activity, AudioItem item ) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded( TrackMetadata metadata ) {

		activity.removeDialog( 3 );

		// Reset first so no field from an earlier track survives; every field is set again below.
		Audio58349.resetTrackInfo( activity );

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
		activity.trackInfoUrl = item.getUrl();

		// The view is prepared before the flag is set and dialog 2 is shown.
		Audio58349.prepareTrackInfoView( activity );
		activity.showingTrackInfo = true;
		Audio58349.clearLoadingState( activity );
		activity.showDialog( 2 );
	}
}
