package com.torvavel.templeprayers;

/**
 * Shows the track-info dialog with only the title and URL, for when metadata is not fetched.
 */
final class PreparedTrackRunnable implements Runnable {

	final Audio58349 activity;
	final AudioItem item;

	PreparedTrackRunnable( Audio58349 activity, AudioItem item ) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {

		activity.removeDialog( 3 );

		Audio58349.resetTrackInfo( activity );
		Audio58349.clearLoadingState( activity );

		activity.trackInfoTitle = item.getTitle();
		// Blank strings, not null, so the view gets the same kind of value as with metadata.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();

		Audio58349.prepareTrackInfoView( activity );
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
