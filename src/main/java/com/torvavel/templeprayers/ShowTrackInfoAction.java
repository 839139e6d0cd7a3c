package com.torvavel.templeprayers;

/**
 * Opens the track-info dialog with only title and file name, leaving every other detail empty.
 */
final class ShowTrackInfoAction implements Runnable {
	
	final Audio58346 activity;
	final AudioItem item;
	
	ShowTrackInfoAction(Audio58346 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }

	@Override
	public final void run() {		
		activity.removeDialog(3);
		
		activity.clearTrackInfoTask();
		
		// The controls are hidden before the fields are reset and restored afterwards.
		activity.hidePlayerControls();
		
		activity.trackInfoTitle = item.getTitle();
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoFileName = item.getFileName();
		
		activity.restorePlayerControls();
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
