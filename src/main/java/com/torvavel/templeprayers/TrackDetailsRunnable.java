package com.torvavel.templeprayers;

/**
 * Shows the track-info dialog with only the title and description, for when metadata is not fetched.
 */
final class TrackDetailsRunnable implements Runnable {
	
	final Audio58348 activity;
	final AudioItem item;

	TrackDetailsRunnable( Audio58348 activity, AudioItem item ) {
		
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		
		activity.removeDialog( 3 );
		
		activity.trackInfoTask = null;
		activity.pendingTrackInfoItem = null;
		
		activity.trackInfoTitle = item.getTitle();
		// Blank strings, not null, so the view gets the same kind of value as with metadata.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";	
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
