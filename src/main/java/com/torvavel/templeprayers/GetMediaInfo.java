/*
 * Takes the same steps as FileInfoCallback but for Audio58352. It closes dialog 3, drops
 * trackInfoLoader, fills every info field from the item and the tags, and shows dialog 2 scrolled
 * to the top.
 */
package com.torvavel.templeprayers;

/**
 * Shows the track-info dialog using tags read from the item's file.
 */
final class GetMediaInfo implements MetadataListener {
	
	final Audio58352 activity;
	final AudioItem item;
	
	GetMediaInfo(Audio58352 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }

	@Override
	public final void onMetadataLoaded(TrackMetadata trackMetadata) {
		
		// Dialog 3 is closed before dialog 2 opens, so the two are not on screen together.
		activity.removeDialog(3);
		
		// The loader has delivered its result, so the activity's reference to it is dropped.
		activity.trackInfoLoader = null;
		
		// The title always comes from the item, not from the file's tags.
		activity.trackInfoTitle = item.getTitle();
		
		if(trackMetadata != null) {
			activity.trackInfoArtist = trackMetadata.getArtist();
			activity.trackInfoAlbum = trackMetadata.getAlbum();
			activity.trackInfoYear = trackMetadata.getYear();
		}
		else {
			// Null metadata leaves artist, album and year empty rather than null.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		// Stream details do not apply here, so that text is cleared.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		// Resetting the scroll keeps a reopened dialog from keeping its last offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Cleared together with the loader above, so no request is left pending on the activity.
		activity.pendingTrack = null;
		
		activity.showDialog(2);
	}
}
