/*
 * Completion handler for Audio58350's metadata lookup. It closes the progress dialog, drops the
 * finished task, rewrites every track-info field of the activity, and then opens dialog 2.
 */
package com.torvavel.templeprayers;

/**
 * Fills the track-info fields from loaded metadata for one item, then shows dialog 2.
 */
final class FileInfoCallback implements MetadataListener {

	final Audio58350 activity;
	final AudioItem item;

	FileInfoCallback( Audio58350 activity, AudioItem item ) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded( TrackMetadata metadata ) {

		// InfoProgressCancelListener and the info runnables remove this same dialog 3.
		activity.removeDialog( 3 );

		// The lookup is over; every field is set again below.
		activity.infoTask = null;

		activity.trackInfoTitle = item.getTitle();

		// Null metadata gives empty strings, not null, for artist, album and year.
		if ( metadata != null ) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// Always cleared, since this path shows a file's tags and not stream details.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		// The dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Cleared together with infoTask, as InfoProgressCancelListener also does on cancel.
		activity.pendingTrackItem = null;
		activity.showDialog( 2 );
	}
}
