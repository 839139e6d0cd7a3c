package com.torvavel.templeprayers;

/**
 * Opens the track-info dialog with only title and description, leaving every other detail empty.
 */
final class ShowTrackInfoAction implements Runnable {
	
	final Audio58352 activity;
	final AudioItem item;
	
	ShowTrackInfoAction(Audio58352 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }

	@Override
	public final void run() {		
		activity.removeDialog(3);
		
		activity.trackInfoLoader = null;
		
		// The pending item is dropped before the fields are set, and the scroll reset afterwards.
		activity.pendingTrack = null;
		
		activity.trackInfoTitle = item.getTitle();
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
